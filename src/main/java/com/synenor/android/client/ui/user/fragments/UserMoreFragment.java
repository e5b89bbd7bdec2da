/*
 * Shows the profile options menu: change name, change character, achievements, logout (only when
 * logged in) and exit. When firstTime is set, a staged entrance animation runs after layout;
 * otherwise the finished state is applied at once. Tapping an option plays a short pulse, then
 * opens a dialog or raises a GameViewModel event. Name and character dialogs report back here;
 * this fragment writes the new value to cache and cloud, then raises a UserViewModel flag so the
 * profile screen repaints. Tapping the container ends every entrance animation still tracked.
 */
package com.synenor.android.client.ui.user.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.synenor.android.R;
import com.synenor.android.client.models.Character;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.user.components.UserMoreOptionView;
import com.synenor.android.client.ui.user.dialogs.ChangeUserCharacterDialog;
import com.synenor.android.client.ui.user.dialogs.ChangeUserNameDialog;
import com.synenor.android.client.ui.user.dialogs.LogoutDialog;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog listener interfaces so each dialog it opens reports results back to this
 * fragment.
 */
public class UserMoreFragment extends BaseFragment
        implements View.OnClickListener, ChangeUserNameDialog.Listener,
        LogoutDialog.DialogListener, ChangeUserCharacterDialog.Listener {

    private GameViewModel gameViewModel;
    private UserViewModel userViewModel;

    // Views.
    private ConstraintLayout container;
    private ImageButton back;
    private ImageView bottom;
    private ImageView bottomSpotlight;
    private ImageView top;
    private ImageView topSpotlight;
    private UserMoreOptionView changeName;
    private UserMoreOptionView changeCharacter;
    private UserMoreOptionView achievements;
    private UserMoreOptionView logout;
    private UserMoreOptionView exit;

    /**
     * Collects the entrance animators so a tap on the container can end them together. The list is
     * cleared afterwards.
     */
    private List<AppAnimator> animators = new ArrayList<>();

    public static UserMoreFragment newInstance() {
        return new UserMoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container = findViewById(R.id.user_container);
        back = findViewById(R.id.back);
        bottom = findViewById(R.id.bottom);
        bottomSpotlight = findViewById(R.id.bottom_spotlight);
        top = findViewById(R.id.top);
        topSpotlight = findViewById(R.id.top_spotlight);
        changeName = findViewById(R.id.change_name);
        changeCharacter = findViewById(R.id.change_character);
        achievements = findViewById(R.id.achievements);
        logout = findViewById(R.id.logout);
        exit = findViewById(R.id.exit);

        gameViewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        // Logout is shown only to logged-in users. getOptions also leaves it out for guests, so it
        // is then neither animated nor given a click listener.
        if (AppLoginManager.isUserLoggedIn()) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }

        // The badge is set once here and again on each auth change via the observer below.
        achievements.setNotificationCount(AchievementHelper.getAchievementCount(getContext()));

        // When user authentication status has changed.
        userViewModel.getAuthChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                // Update UI.
                achievements.setNotificationCount(AchievementHelper.getAchievementCount(getContext()));
            }
        });

        if (firstTime) {
            // Posting defers the work until after layout, so getHeight and getLocationInWindow
            // return measured values instead of zeros.
            bottom.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    bottom.getLocationInWindow(location);
                    // y is the bottom view's top in the window. The top view starts that far down
                    // plus a third of the bottom's height, then slides to 0. For example, y = 800
                    // and height = 300 give a start offset of 900.
                    int y = location[1];

                    // Show bottom.
                    bottom.setVisibility(View.VISIBLE);

                    // Start bottom animation.
                    AppAnimator bottomAnimator = AppAnimator.create()
                            .addScale(bottom, 0f, 1f)
                            .addTranslationY(bottom, bottom.getHeight() / 2, 0)
                            .withDuration(500).start();

                    animators.add(bottomAnimator);

                    // Start top animation.
                    AppAnimator topAnimator = AppAnimator.create()
                            .addAlpha(top, 0, 1, 1, 1, 1)
                            .addTranslationY(top, y + (bottom.getHeight() / 3), 0)
                            .withDuration(500).withStartDelay(600).start();

                    // Timeline: bottom runs 0–500 ms, top 600–1100 ms, spotlights 1100–1600 ms.
                    animators.add(topAnimator);

                    // Start spotlights animation.
                    AppAnimator spotlightsAnimator = AppAnimator.create()
                            .addAlpha(bottomSpotlight, 0, 1)
                            .addAlpha(topSpotlight, 0, 1)
                            .withDuration(500).withStartDelay(1100).start();

                    animators.add(spotlightsAnimator);

                    List<UserMoreOptionView> options = getOptions();
                    for (int i = 0; i < options.size(); i++) {
                        final UserMoreOptionView view = options.get(i);
                        // Options fade in 500 ms apart starting at 1600 ms. With five options,
                        // they start at 1600, 2100, 2600, 3100 and 3600 ms.
                        AppAnimator optionAnimator = AppAnimator.create()
                                .addAlpha(view, 0, 1)
                                .withDuration(500).withStartDelay(1600 + (i * 500))
                                .addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // The click listener is attached only when this option's
                                        // fade starts, so taps on an option before then do
                                        // nothing.
                                        view.setOnClickListener(UserMoreFragment.this);
                                    }
                                })
                                .start();

                        animators.add(optionAnimator);
                    }
                }
            });
        } else {
            // On later displays the final visual state is set directly and every option becomes
            // clickable immediately.
            bottom.setVisibility(View.VISIBLE);
            top.setAlpha(1f);
            bottomSpotlight.setAlpha(1f);
            topSpotlight.setAlpha(1f);

            for (UserMoreOptionView view : getOptions()) {
                view.setAlpha(1f);
                view.setOnClickListener(this);
            }
        }

        // Exit more screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        // Finish incomplete animations & clean up.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls end on each tracked animator. Clearing the list makes later container taps
                // no-ops.
                for (AppAnimator animator : animators) {
                    animator.end();
                }

                animators.clear();
            }
        });
    }

    /**
     * The list order sets each option's stagger index in the entrance animation. Logout is
     * included only when the user is logged in.
     */
    private List<UserMoreOptionView> getOptions() {
        List<UserMoreOptionView> options = new ArrayList<>();
        options.add(changeName);
        options.add(changeCharacter);
        options.add(achievements);
        if (AppLoginManager.isUserLoggedIn()) {
            options.add(logout);
        }
        options.add(exit);
        return options;
    }

    @Override
    public void onClick(final View view) {
        // Scales the tapped view 1 → 1.1 → 1 over 150 ms. The action is chosen by view id only
        // after the pulse ends. An id matching no branch does nothing.
        AppAnimator.create().addScale(view, 1f, 1.1f, 1f)
                .withDuration(150).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (view.getId() == R.id.change_name) {
                    ChangeUserNameDialog dialog = new ChangeUserNameDialog(getContext());
                    dialog.setListener(UserMoreFragment.this);
                    dialog.show();
                } else if (view.getId() == R.id.change_character) {
                    ChangeUserCharacterDialog dialog = new ChangeUserCharacterDialog(getContext());
                    dialog.setListener(UserMoreFragment.this);
                    dialog.show();
                } else if (view.getId() == R.id.achievements) {
                    gameViewModel.setAchievementsClicked();
                } else if (view.getId() == R.id.logout) {
                    LogoutDialog dialog = new LogoutDialog(getContext());
                    dialog.setListener(UserMoreFragment.this);
                    dialog.show();
                } else if (view.getId() == R.id.exit) {
                    getParentFragmentManager().popBackStack();
                }
            }
        }).start();
    }

    @Override
    public void onUserNameChanged(String userName) {

        // An unchanged name is ignored, so no cache write, cloud update or UI refresh happens.
        // Otherwise the order is cache, then cloud, then the flag that makes UserFragment re-read
        // the cached name.
        if (userName.equals(getUserName())) return;

        Facade.getInstance().cache().setUserName(getContext(), userName);

        Facade.getInstance().cloud().updateUserName(getUserId(), userName);

        // Update UI.
        userViewModel.setNameChanged();
    }

    @Override
    public void onUserCharacterChanged(Character character) {
        // The enum's name is compared with the stored active character string. A match returns
        // early; otherwise cache, cloud and the change flag are updated in that order.
        String activeCharacter = Facade.getInstance().cache().getActiveCharacter(getContext());
        if (character.name().equals(activeCharacter)) return;

        Facade.getInstance().cache().setActiveCharacter(getContext(), character.name());

        Facade.getInstance().cloud().updateCharacter(getUserId(), character.name());

        // Update UI.
        userViewModel.setActiveCharacterChanged();
    }

    /**
     * The dialog receives every status update. Only LOGOUT_SUCCEEDED hides the logout option and
     * raises the auth flag, which re-runs UserFragment's refresh and this fragment's badge
     * observer.
     */
    @Override
    public void onLogoutClicked(final LogoutDialog dialog) {
        AppLoginManager.logout(getContext(), false, new AppLoginManager.LogoutStatusUpdateListener() {
            @Override
            public void onLogoutStatusUpdated(AppLoginManager.LogoutStatus status) {
                dialog.updateLogoutStatus(status);
                if (status == AppLoginManager.LogoutStatus.LOGOUT_SUCCEEDED) {
                    logout.setVisibility(View.GONE);
                    // Update UI.
                    userViewModel.setAuthChanged();
                }
            }
        });
    }

    @Override
    public void onDeletionClicked(final LogoutDialog dialog) {
        AppLoginManager.logout(getContext(), true, new AppLoginManager.LogoutStatusUpdateListener() {
            @Override
            public void onLogoutStatusUpdated(AppLoginManager.LogoutStatus status) {
                dialog.updateLogoutStatus(status);
                if (status == AppLoginManager.LogoutStatus.LOGOUT_SUCCEEDED) {
                    logout.setVisibility(View.GONE);
                    // Update UI.
                    userViewModel.setAuthChanged();
                }
            }
        });
    }
}
