/*
 * The end-of-game screen. It reads a game result from its arguments, pulses the three buttons,
 * sends an astronaut image across the game-over art, then loads stored totals and fills in the
 * details list, the click ratios and the coin counters. The coin counter counts up from the
 * balance before the game, first by the game coins and then by the extra coins. A later
 * coins-changed event cancels those steps and counts to the newly cached balance. Play again and
 * menu report to the shared game view model, share opens a text chooser, and confetti falls on a
 * new best when the result is marked connected.
 */
package com.synenor.android.client.ui.game.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jinatonic.confetti.CommonConfetti;
import com.synenor.android.R;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.game.adapters.ResultAdapter;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.TotalDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ResultFragment extends BaseFragment implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Bundle key for the serialized result: newInstance writes it and onActivityCreated reads it
     * back.
     */
    private static final String GAME_RESULT = "game_result";

    private GameViewModel mViewModel;
    private UserViewModel userViewModel;

    private GameResult gameResult;
    /**
     * Coin animations started once the totals load, kept so a coins-changed event can cancel them
     * before running its own counter.
     */
    private List<AppAnimator> appAnimators;
    /**
     * Repeats without end, so onDestroyView cancels it.
     */
    private AppAnimator buttonsAnimator;

    private ViewGroup container;
    private ImageView gameOver;
    private ImageView astronaut;
    private RecyclerView details;
    private TextView plusTimes;
    private TextView hearts;
    private TextView gameCoins;
    private TextView coins;
    private TextView coinsAdded;
    private ImageButton playAgain;
    private ImageButton menu;
    private ImageButton share;


    /**
     * The result is held in the arguments, so it is restored if the system recreates the fragment.
     */
    public static ResultFragment newInstance(GameResult gameResult) {
        ResultFragment fragment = new ResultFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(GAME_RESULT, gameResult);
        fragment.setArguments(arguments);
        return fragment;
    }

    public ResultFragment() {
        appAnimators = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires creation through newInstance; otherwise getArguments is null and this line
        // throws.
        gameResult = (GameResult) getArguments().getSerializable(GAME_RESULT);
        // Both view models are scoped to the activity, so they are shared with anything else that
        // uses this activity's provider.
        mViewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        container = findViewById(R.id.container);
        gameOver = findViewById(R.id.game_over);
        astronaut = findViewById(R.id.game_over_astronaut);
        details = findViewById(R.id.details);
        plusTimes = findViewById(R.id.plus_times);
        hearts = findViewById(R.id.hearts);
        gameCoins = findViewById(R.id.game_coins);
        coins = findViewById(R.id.coins);
        coinsAdded = findViewById(R.id.coins_added);
        playAgain = findViewById(R.id.play_again);
        menu = findViewById(R.id.menu);
        share = findViewById(R.id.share);

        // Each button scales 0.9, 1 and back to 0.9 in one-second cycles until the view is
        // destroyed.
        buttonsAnimator = AppAnimator.create()
                .addScale(playAgain, 0.9f, 1f, 0.9f)
                .addScale(menu, 0.9f, 1f, 0.9f)
                .addScale(share, 0.9f, 1f, 0.9f)
                .withDuration(1000)
                .withRepeatInfinite()
                .start();

        // Posted so gameOver has been laid out and its height and width are known.
        gameOver.post(new Runnable() {
            @Override
            public void run() {
                int height = gameOver.getHeight();
                int width = gameOver.getWidth();

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) astronaut.getLayoutParams();
                // The astronaut is sized and placed from the game-over image. For example, 230 px
                // tall and 400 px wide gives a 100 px square, a 316 px left margin and a 207 px
                // bottom margin.
                params.width = (int) (height / 2.3f);
                params.height = (int) (height / 2.3f);
                params.leftMargin = (int) (width * 0.79f);
                params.bottomMargin = (int) (height * 0.90f);
                astronaut.requestLayout();
                // X travel is width plus half the astronaut minus the left margin: with the
                // numbers above, 400 + 50 - 316 = 134 px. Its left edge ends half its size past
                // the image's right edge. Meanwhile it falls by the image height and turns 540
                // degrees over 4 s, after a 750 ms delay.
                AppAnimator.create()
                        .addTranslationX(astronaut, 0, width + params.width / 2f - params.leftMargin)
                        .addTranslationY(astronaut, 0, height)
                        .addRotation(astronaut, 0, 540)
                        .withDuration(4000)
                        .withStartDelay(750)
                        .withAccelerateDecelerateInterpolator()
                        .start();
            }
        });

        // Loads totals asynchronously, and all list, coin and button setup waits for onSucceed.
        // Until it runs, the three buttons have no click listeners.
        Facade.getInstance().local()
                .getTotalDetails(getContext())
                .execute(new ExecutionTaskListener<TotalDetails>() {
                    @Override
                    public void onSucceed(TotalDetails totalDetails) {
                        // The screen may be left before the totals load.
                        if (getView() == null) {
                            return;
                        }
                        final int clickCount = gameResult.getClickCount();
                        ResultAdapter adapter = new ResultAdapter(getContext(), totalDetails, gameResult);
                        details.setAdapter(adapter);
                        // Shows collected over offered: 3 clicked and 2 missed reads "3/5". Hearts
                        // use the same form.
                        plusTimes.setText(gameResult.getPlusTimeClicks() + "/" + (gameResult.getPlusTimeClicks() + gameResult.getMissedPlusTimes()));
                        hearts.setText(gameResult.getHeartClicks() + "/" + (gameResult.getHeartClicks() + gameResult.getMissedHearts()));
                        gameCoins.setText(NumberFormat.getInstance().format(gameResult.getCoins()));
                        // The shown starting balance treats the cached balance as including this
                        // game's coins and extra coins. With 1200 cached, 150 game and 50 extra
                        // coins, it shows 1000.
                        final int coinsValue = Facade.getInstance().cache().getCoins(getContext());
                        coins.setText(NumberFormat.getInstance().format(coinsValue
                                - gameResult.getCoins()
                                - gameResult.getExtraCoins()));

                        // Tied to the view lifecycle, so the observer goes away with the view. If
                        // the live data already holds a value, onChanged runs as soon as
                        // observation starts.
                        userViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean coinsChanged) {
                                for (AppAnimator appAnimator : appAnimators) {
                                    appAnimator.cancel();
                                }
                                coinsAdded.setAlpha(0f);
                                // Counts from coinsValue, the balance read when the totals loaded,
                                // not from the counter's current text.
                                ValueAnimator animator = ValueAnimator.ofInt(coinsValue,
                                        Facade.getInstance().cache().getCoins(getContext()));
                                animator.setDuration(1000);
                                animator.addUpdateListener(ResultFragment.this);
                                animator.start();
                            }
                        });

                        // The game-coin step counts from the pre-game balance to the balance minus
                        // extra coins, 1000 to 1150 above. Meanwhile the label fades and rises 50
                        // px over one second, after a one-second delay.
                        if (gameResult.getCoins() != 0) {
                            ValueAnimator animator = ValueAnimator.ofInt(
                                    coinsValue - gameResult.getCoins() - gameResult.getExtraCoins(),
                                    coinsValue - gameResult.getExtraCoins());
                            animator.addUpdateListener(ResultFragment.this);

                            appAnimators.add(
                                    AppAnimator.create()
                                            .addAlpha(coinsAdded, 1, 0)
                                            .addTranslationY(coinsAdded, 0, -50)
                                            .add(animator)
                                            .withDuration(1000)
                                            .withStartDelay(1000)
                                            .addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    // The text is set when the step begins, because both
                                                    // steps share the coinsAdded label.
                                                    coinsAdded.setText("+" + gameResult.getCoins());
                                                }
                                            })
                                            .start());
                        }

                        // The extra-coin step counts the last part, 1150 to 1200 above. Its delay
                        // is 1000 ms alone, or 2500 ms after a game-coin step, which leaves a 500
                        // ms gap after that step's 1000 ms run.
                        if (gameResult.getExtraCoins() != 0) {
                            ValueAnimator animator = ValueAnimator.ofInt(
                                    coinsValue - gameResult.getExtraCoins(),
                                    coinsValue);
                            animator.addUpdateListener(ResultFragment.this);

                            appAnimators.add(
                                    AppAnimator.create()
                                            .addAlpha(coinsAdded, 1, 0)
                                            .addTranslationY(coinsAdded, 0, -50)
                                            .add(animator)
                                            .withDuration(1000)
                                            .withStartDelay(1000 + (gameResult.getCoins() != 0 ? 500 + 1000 : 0))
                                            .addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    coinsAdded.setText("+" + gameResult.getExtraCoins());
                                                }
                                            })
                                            .start());
                        }

                        playAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Signals through the shared view model and resets the background
                                // to STARS; this fragment does not navigate itself.
                                mViewModel.setGameClicked();
                                mViewModel.setBackgroundChanged(GameButtonType.STARS);
                            }
                        });

                        menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewModel.setHomeClicked();
                                mViewModel.setBackgroundChanged(GameButtonType.STARS);
                            }
                        });

                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message joins the app name, a formatted line with the click
                                // count and speed, a challenge line, and the app's store page
                                // address.
                                String text = getString(R.string.app_name) + "\n" +
                                        getString(R.string.share_text, clickCount, String.valueOf(gameResult.getSpeed())) + "\n" +
                                        getString(R.string.can_you_beat_me) + "\n\n" +
                                        "http://play.google.com/store/apps/details?id=com.synenor.android";
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, text);

                                // A null title leaves the chooser with its default heading.
                                startActivity(Intent.createChooser(share, null));
                            }
                        });

                        if (gameResult.isInternetConnected()) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    int oldClicks = gameResult.getOldBestClicks();
                                    int oldSpeed = gameResult.getOldBestSpeed();
                                    // A zero old value counts as no previous best, so a first
                                    // recorded game is always a best. Otherwise the new value must
                                    // be strictly higher: 41 clicks beats 40, but 40 does not.
                                    boolean isBestClicks = oldClicks == 0 || clickCount > oldClicks;
                                    boolean isBestSpeed = oldSpeed == 0 || gameResult.getSpeed() > oldSpeed;

                                    if (isBestClicks || isBestSpeed) {
                                        // Confetti in four colours falls over the container for
                                        // the confetti_time integer resource, at the
                                        // confetti_emission_rate resource.
                                        CommonConfetti.rainingConfetti(container, new int[]{Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW})
                                                .stream(getInteger(R.integer.confetti_time))
                                                .setEmissionRate(getInteger(R.integer.confetti_emission_rate));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Stops the endless button pulse along with the view.
        buttonsAnimator.cancel();
        super.onDestroyView();
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Shared by every coin ValueAnimator here. Each frame writes the integer value with locale
        // grouping, for example 1150 as "1,150" in US English.
        int value = (int) animation.getAnimatedValue();
        coins.setText(NumberFormat.getInstance().format(value));
    }

    @Override
    public boolean onBackPressed() {
        // Resets the background to STARS before the base class decides whether the back press is
        // handled.
        mViewModel.setBackgroundChanged(GameButtonType.STARS);
        return super.onBackPressed();
    }
}
