/*
 * Runs the home menu screen. It fills in the user image and achievement badge from the cache right
 * away. It waits for the container's first layout, loads total details from local storage, and
 * then places five menu squares sized to the container. It also starts a timer loop that swings a
 * random square each time it finishes. Clicks on the squares and on the user image reach onClick,
 * which asks the activity-scoped GameViewModel to navigate; each navigation first cancels the
 * timer loop. A change-name dialog is shown once, guarded by a cache flag, and a successful login
 * from it refreshes the user image and greets the user.
 */
package com.synenor.android.client.ui.home.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.synenor.android.R;
import com.synenor.android.client.models.Character;
import com.synenor.android.client.models.Square;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.home.components.MenuButton;
import com.synenor.android.client.ui.home.dialogs.ChangeUserNameOrLoginDialog;
import com.synenor.android.client.ui.home.dialogs.HowToPlayDialog;
import com.synenor.android.client.ui.home.dialogs.SettingsDialog;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.client.utils.AppCountDownSecondsTimer;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.utils.SquareBounceInterpolator;
import com.synenor.android.client.utils.SquareBuilder;
import com.synenor.android.client.utils.ViewUtils;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.client.view_models.LoginViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.TotalDetails;

import java.util.Map;
import java.util.Random;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Scoped to the activity, so navigation requests set here are seen by the host activity and
     * its other fragments rather than by this fragment alone.
     */
    private GameViewModel mViewModel;
    private LoginViewModel loginViewModel;

    private RelativeLayout container;
    private ImageView user;
    private ImageView notification;

    /**
     * Assigned only in the success callback, before any menu button exists, so a chart click
     * always finds it set.
     */
    private TotalDetails totalDetails;
    private Random random;

    /**
     * Replaced by a new timer on every restart of the loop; cancelTimer stops whichever timer was
     * created last.
     */
    private AppCountDownSecondsTimer timer;
    /**
     * One Animation instance is started on all five menu buttons, so they share its timing.
     */
    private Animation bounceAnimation;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container = findViewById(R.id.container);
        user = findViewById(R.id.user);
        notification = findViewById(R.id.notification);

        mViewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);
        loginViewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);

        bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        bounceAnimation.setInterpolator(new SquareBounceInterpolator(0.2, 20));
        bounceAnimation.setDuration(2000);

        random = new Random();

        // Runs before the layout and the details load, so the user image and badge appear without
        // waiting for either.
        onCurrentUserChanged();

        // The container's width and height are zero until it is laid out, and SquareBuilder needs
        // the real size. The listener removes itself after the first call because every later
        // layout change would otherwise add another five buttons.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onHomeLayoutReady();
                container.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Maps the cached active character name to its drawable. The badge is shown when the
     * achievement count is above zero and set to GONE otherwise, so it takes no space. Called at
     * startup and again after a successful login.
     */
    private void onCurrentUserChanged() {
        String activeCharacter = Facade.getInstance().cache().getActiveCharacter(getContext());
        Drawable drawable = getDrawable(Character.get(activeCharacter).getDrawableId());
        user.setImageDrawable(drawable);

        int achievementCount = AchievementHelper.getAchievementCount(getContext());
        notification.setVisibility(achievementCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The details load is asynchronous. On success, clicks on the user image, the menu buttons,
     * the timer loop and the one-time dialog are all set up in that order; on failure none of them
     * are.
     */
    private void onHomeLayoutReady() {

        Facade.getInstance()
                .local()
                .getTotalDetails(getContext())
                .execute(new ExecutionTaskListener<TotalDetails>() {
                    @Override
                    public void onSucceed(TotalDetails result) {
                        totalDetails = result;

                        // The user click listener is attached only here, so opening the user
                        // screen is impossible until the details have loaded.
                        HomeFragment.this.user.setOnClickListener(HomeFragment.this);

                        createMenuButtons();
                        startMenuTimer();

                        // The flag is saved as soon as the dialog is shown, not when it closes, so
                        // the dialog appears only once even if it is dismissed without any change.
                        if(!Facade.getInstance().cache().getChangeNameDisplayed(getContext())) {
                            displayChangeNameDialog();
                            Facade.getInstance().cache().setChangeNameDisplayed(getContext(), true);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });
    }

    /**
     * Login status updates are passed into the open dialog. On success, the user image and badge
     * are refreshed and a welcome snackbar is shown.
     */
    private void displayChangeNameDialog() {
        ChangeUserNameOrLoginDialog dialog = new ChangeUserNameOrLoginDialog(getContext());
        dialog.setListener(new ChangeUserNameOrLoginDialog.Listener() {
            @Override
            public void onLoginClicked() {
                loginViewModel.setLoginByFacebookClicked(new AppLoginManager.LoginStatusUpdateListener() {
                    @Override
                    public void onLoginStatusUpdated(AppLoginManager.LoginStatus status) {
                        dialog.updateLoginStatus(status);

                        if(status.isSucceeded()) {
                            onCurrentUserChanged();
                            showWelcomeBack();
                        }
                    }
                });
            }

            @Override
            public void onUserNameChanged(String userName) {
                // A name equal to the current one skips both the cache write and the cloud update.
                if(userName.equals(getUserName())) {
                    return;
                }

                updateUserName(userName);
            }
        });
        dialog.show();
    }

    private void showWelcomeBack() {

        // Produces the welcome_back string, one space, then the cached user name.
        String welcomeBack = String.format("%s %s",
                getString(R.string.welcome_back),
                Facade.getInstance().cache().getUserName(getContext()));

        Snackbar
                .make(container, welcomeBack, Snackbar.LENGTH_SHORT)
                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                .show();
    }

    /**
     * The cache is written before the cloud update is requested, so the local name changes even if
     * the cloud call fails later.
     */
    private void updateUserName(String userName) {
        Facade.getInstance().cache().setUserName(getContext(), userName);
        Facade.getInstance().cloud().updateUserName(getUserId(), userName);
    }

    /**
     * Each time a timer finishes, it starts a fresh one, so the loop lasts until cancelTimer stops
     * the latest timer.
     */
    private void startMenuTimer() {

        timer = new AppCountDownSecondsTimer(20, new AppCountDownSecondsTimer.SecondsTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // The swing is skipped if the fragment is no longer attached.
                if (getContext() != null) {
                    // The index is drawn from 0 up to the child count minus one, and the cast
                    // requires every child of the container to be a MenuButton.
                    int index = random.nextInt(container.getChildCount());
                    MenuButton menuButton = (MenuButton) container.getChildAt(index);
                    YoYo.with(Techniques.Swing)
                            .duration(1000)
                            .playOn(menuButton);
                }

                // Restarts outside the context check, so the loop runs until cancelled.
                startMenuTimer();
            }
        }).start();
    }

    /**
     * Asks SquareBuilder for five squares keyed 1 to 5, each sized between the min and max integer
     * resources, inside the container's measured width and height. Each key is then paired with
     * one menu type.
     */
    private void createMenuButtons() {
        int minSize = getInteger(R.integer.red_square_min_size);
        int maxSize = getInteger(R.integer.red_square_max_size);

        Map<Integer, Square> squares = new SquareBuilder(container.getWidth(), container.getHeight())
                .add(1, minSize, maxSize)
                .add(2, minSize, maxSize)
                .add(3, minSize, maxSize)
                .add(4, minSize, maxSize)
                .add(5, minSize, maxSize)
                .build();

        addMenuButton(SquareType.RED, squares.get(1), R.drawable.ic_menu_play_item);
        addMenuButton(SquareType.SETTINGS, squares.get(2), R.drawable.ic_menu_settings_item);
        addMenuButton(SquareType.CHART, squares.get(3), R.drawable.ic_menu_chart_item);
        addMenuButton(SquareType.SHOP, squares.get(4), R.drawable.ic_menu_shop_item);
        addMenuButton(SquareType.TOP, squares.get(5), R.drawable.ic_menu_top_item);
    }

    /**
     * The button is added to the container before its position and size are set from the square.
     * The Pulse pivot is the square's center: a square of size 120 pulses around (60, 60), so it
     * grows and shrinks in place.
     */
    private void addMenuButton(SquareType type, Square square, int icon) {

        MenuButton button = new MenuButton(getContext(), type);
        button.setAttributes(icon, R.integer.red_square_padding);
        button.startAnimation(bounceAnimation);
        button.setOnClickListener(this);
        container.addView(button);

        ViewUtils.setViewPosAndSize(button, square);

        float center = square.getSize() / 2.0f;

        YoYo.with(Techniques.Pulse)
                .duration(1000)
                .pivot(center, center)
                .repeat(YoYo.INFINITE)
                .playOn(button);
    }

    @Override
    public void onClick(View v) {
        // MenuButtons are dispatched by their type; any other view counts only if its id is the
        // user image.
        if (v instanceof MenuButton) {
            MenuButton menuButton = (MenuButton) v;

            if (menuButton.getType() == SquareType.RED) {
                onRedClicked();
            } else if (menuButton.getType() == SquareType.SETTINGS) {
                onSettingsClicked();
            } else if (menuButton.getType() == SquareType.CHART) {
                onChartClicked();
            } else if (menuButton.getType() == SquareType.SHOP) {
                onShopClicked();
            } else if (menuButton.getType() == SquareType.TOP) {
                onTopClicked();
            } else if (menuButton.getType() == SquareType.ACHIEVEMENT) {
                onAchievementClicked();
            }
        } else if (v.getId() == R.id.user) {
            onUserClicked();
        }
    }

    /**
     * Each navigation handler cancels the swing loop before asking the view model to navigate, so
     * the loop does not keep running behind the next screen.
     */
    private void onUserClicked() {
        cancelTimer();
        mViewModel.setUserClicked();
    }

    private void onRedClicked() {
        cancelTimer();
        mViewModel.setGameClicked();
    }

    private void onTopClicked() {
        cancelTimer();
        mViewModel.setTopClicked();
    }

    private void onAchievementClicked() {
        cancelTimer();
        mViewModel.setAchievementsClicked();
    }

    private void onShopClicked() {
        cancelTimer();
        mViewModel.setShopClicked();
    }

    /**
     * The timer keeps running while the settings dialog is open; only choosing the tutorial
     * cancels it.
     */
    private void onSettingsClicked() {
        SettingsDialog dialog = new SettingsDialog(getActivity());
        dialog.setListener(new HowToPlayDialog.Listener() {
            @Override
            public void onTutorialClicked() {
                cancelTimer();
                mViewModel.setTutorialClicked();
            }
        });
        dialog.show();
    }

    private void onChartClicked() {
        // With zero games played, the chart does not open: a toast explains why, and the timer
        // loop keeps running.
        if(totalDetails.getGamesCount() == 0) {
            Toast.makeText(getContext(), R.string.chart_disabled_description, Toast.LENGTH_SHORT).show();
            return;
        }

        cancelTimer();
        mViewModel.setChartClicked();
    }

    /**
     * The view is rebuilt, and the timer started again, when the fragment comes back from the back
     * stack.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTimer();
    }

    /**
     * The timer is null until the details load succeeds, so this check covers a click or a view
     * destroy that happens before then.
     */
    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
        }
    }
}
