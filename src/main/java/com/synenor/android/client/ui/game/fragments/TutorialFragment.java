/*
 * A scripted tutorial screen in which a typing guide character speaks a numbered series of
 * instructions while a game panel asks the user to tap chosen squares. The greeting starts once
 * the panel has been laid out. After that, levels that only talk advance when the guide's blinking
 * ends. Levels that need an action build squares in onTypingEnd and advance only in
 * onGameButtonClicked or onSlowMotionClicked. Every countdown timer goes into one shared list so
 * that skip, back and view destruction can stop them all. Skipping, or tapping Start at the last
 * level, marks the instructions as shown and hands control to the shared GameViewModel.
 */
package com.synenor.android.client.ui.game.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.synenor.android.R;
import com.synenor.android.client.components.TypeWriterView;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.game.animations.FadeOutUpAnimation;
import com.synenor.android.client.ui.game.animations.HeartLostAnimation;
import com.synenor.android.client.ui.game.animations.PlusTimeAnimation;
import com.synenor.android.client.ui.game.components.GameButton;
import com.synenor.android.client.ui.game.components.ProgressHeartGameButton;
import com.synenor.android.client.ui.game.items.GamePanel;
import com.synenor.android.client.ui.game.listeners.CancelableAnimatorListener;
import com.synenor.android.client.ui.game.utils.GameAnimatorHelper;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.ui.game.utils.GameConstants;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.AppCountDownSecondsTimer;
import com.synenor.android.client.utils.AppCountDownTimer;
import com.synenor.android.client.utils.SquareBuilder;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.Facade;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own listener for the typewriter, the game panel and taps on the guide,
 * slow-motion and skip views. All tutorial progress therefore runs through the callbacks below.
 */
public class TutorialFragment extends BaseFragment implements TypeWriterView.TypeWriterListener,
        GamePanel.GamePanelListener, View.OnClickListener {

    /**
     * Scoped to the activity, so setGameClicked reaches whatever else observes the same view model
     * in that activity.
     */
    private GameViewModel mViewModel;

    /**
     * The current script step. 0 is the greeting and 1 to 21 pick the instruction strings in
     * onLevelUp. Levels 2, 5, 8, 10, 14, 17, 19 and 20 wait for a user action, and 21 is final
     * because nothing advances it.
     */
    private int instructionsLevel = 0;

    private LinearLayout guideContainer;
    private ImageView characterLips;
    private TypeWriterView instructions;
    private TextView skip;

    private RelativeLayout container;
    private TextView clicks;
    private GamePanel gamePanel;
    /**
     * Created here and shared with the game panel. The heart and coin flight animators are
     * registered with it, and its slow-motion flag is switched together with the panel's.
     */
    private GameAnimatorHelper gameAnimatorHelper;
    private LinearLayout heartPanel;
    private ImageView heart1;

    private ConstraintLayout abilitiesPanel;
    private TextView coins;
    private ImageView coinIcon;
    private ConstraintLayout slowMotionContainer;
    private ImageView slowMotionIcon;
    private TextView slowMotionCount;
    private LinearLayout timerPanel;

    private TextView goldenSquareCount;
    private TextView extraTimeCount;

    /**
     * The starting balance shown on screen. Each of the ten coins flown at level 14 adds one, so
     * the display ends at 1,000 in a locale that groups thousands with commas.
     */
    private int coinCount = 990;

    /**
     * The red taps still needed in the free-play levels 17 and 20. It is reset to 5 when slow
     * motion starts, and taps made while slow motion runs are not counted.
     */
    private int clickTimesByYourself = 5;

    /**
     * Created at level 17 and reused by startFreeGame at level 20. It must exist before
     * startFreeGame runs.
     */
    private AppCountDownTimer appCountDownTimer;
    /**
     * Null until level 19. onSlowMotionClicked uses that null as a guard.
     */
    private AppCountDownTimer slowMotionClickTimer;

    private int gameWidth;
    private int gameHeight;

    /**
     * The number shown in the clicks label. It is raised before startFreeGame redraws the label,
     * so the first square shows 1 and, after five taps, the label has reached 6.
     */
    private int clickCount = 1;
    private boolean slowMotionEnabled = false;

    /**
     * While true, each lip animation cycle starts the next one. Clearing it lets the running cycle
     * finish and then stops the loop.
     */
    private boolean lipsEnabled = false;

    /**
     * Every timer that must stop when the user skips or goes back, or the view is destroyed. A
     * timer not added here keeps firing callbacks after the tutorial is left.
     */
    private List<AppCountDownTimer> timers = new ArrayList<>();

    /**
     * The Start pulse from level 21. It repeats forever, so onDestroyView has to cancel it.
     */
    private AppAnimator startAnimator;

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        guideContainer = findViewById(R.id.guide_container);
        characterLips = findViewById(R.id.character_lips);
        instructions = findViewById(R.id.instructions);
        skip = findViewById(R.id.skip);

        container = findViewById(R.id.game_container);
        clicks = findViewById(R.id.clicks);
        gamePanel = findViewById(R.id.game_panel);
        heartPanel = findViewById(R.id.heart_panel);
        heart1 = findViewById(R.id.heart1);

        abilitiesPanel = findViewById(R.id.abilities_panel);
        coins = findViewById(R.id.coins);
        coinIcon = findViewById(R.id.coins_icon);
        slowMotionContainer = findViewById(R.id.slow_motion_container);
        slowMotionIcon = findViewById(R.id.slow_motion_icon);
        slowMotionCount = findViewById(R.id.slow_motion_count);
        goldenSquareCount = findViewById(R.id.golden_square_count);
        extraTimeCount = findViewById(R.id.extra_time_count);
        timerPanel = findViewById(R.id.timer_panel);

        // The activity must already exist here, which is why this lookup sits in
        // onActivityCreated.
        mViewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);

        instructions.setTypeWriterListener(this);
        slowMotionContainer.setOnClickListener(this);
        // Skip gets no listener yet. It becomes clickable only when the two-second timer below
        // finishes.
        guideContainer.setOnClickListener(this);

        gameAnimatorHelper = new GameAnimatorHelper();

        gamePanel.setListener(this);
        gamePanel.setGameAnimationHelper(gameAnimatorHelper);
        // The panel's size is known only after layout, and the SquareBuilders of later levels need
        // it. So the greeting, which starts the whole script, waits for the first layout. The
        // listener then removes itself so the greeting is typed only once.
        gamePanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                gameHeight = gamePanel.getHeight();
                gameWidth = gamePanel.getWidth();
                instructions.animateText(String.format("%s %s", getString(R.string.hello), getUserName()));
                gamePanel.removeOnLayoutChangeListener(this);
            }
        });
        startPanelsAnimation();

        skip.setText(String.format("%s >>", getString(R.string.skip)));
        // Fixed counts for display. Only the slow-motion count changes, dropping to 2 when the
        // ability is used.
        slowMotionCount.setText("3");
        goldenSquareCount.setText("2");
        extraTimeCount.setText("1");
        coins.setText(NumberFormat.getInstance().format(coinCount));

        // Skip fades in and starts taking clicks only once this timer finishes, so taps during the
        // first seconds do nothing. It is kept in timers so that leaving early stops it from
        // firing.
        timers.add(new AppCountDownSecondsTimer(2, new AppCountDownSecondsTimer.SecondsTimerListener() {
            @Override
            public void onTick(long seconds) {

            }

            @Override
            public void onFinish() {
                YoYo.with(Techniques.FadeIn).playOn(skip);
                skip.setOnClickListener(TutorialFragment.this);
            }

        }).start());
    }

    /**
     * The panels are made visible before the bounce-in animations start, so the entrance is seen
     * instead of the views popping in.
     */
    private void startPanelsAnimation() {
        heartPanel.setVisibility(View.VISIBLE);
        abilitiesPanel.setVisibility(View.VISIBLE);
        YoYo
                .with(Techniques.BounceInLeft)
                .duration(getInteger(R.integer.heart_panel_animation_duration))
                .playOn(heartPanel);
        YoYo
                .with(Techniques.BounceInUp)
                .duration(getInteger(R.integer.abilities_panel_animation_duration))
                .playOn(abilitiesPanel);
    }

    /**
     * Types the instruction text for the new level. Level 0 or any value above 21 types nothing.
     * Each text typed here ends later in onTypingEnd and onBlinkingEnd, which read the level again
     * to decide what comes next.
     */
    private void onLevelUp() {
        if (instructionsLevel == 1) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_1));
        } else if (instructionsLevel == 2) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_2));
        } else if (instructionsLevel == 3) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_3));
        } else if (instructionsLevel == 4) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_4));
        } else if (instructionsLevel == 5) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_5));
        } else if (instructionsLevel == 6) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_6));
        } else if (instructionsLevel == 7) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_7));
        } else if (instructionsLevel == 8) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_8));
        } else if (instructionsLevel == 9) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_9));
        } else if (instructionsLevel == 10) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_10));
        } else if (instructionsLevel == 11) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_11));
        } else if (instructionsLevel == 12) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_12));
        } else if (instructionsLevel == 13) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_13));
        } else if (instructionsLevel == 14) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_14));
        } else if (instructionsLevel == 15) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_15));
        } else if (instructionsLevel == 16) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_16));
        } else if (instructionsLevel == 17) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_17));
        } else if (instructionsLevel == 18) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_18));
        } else if (instructionsLevel == 19) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_19));
        } else if (instructionsLevel == 20) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_20));
        } else if (instructionsLevel == 21) {
            instructions.animateText(getString(R.string.tutorial_instructions_level_21));
        }
    }

    /**
     * A tap on the guide shortens the current text. During typing it shows the rest at once;
     * during blinking it ends the blink.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_container) {
            if (instructions.isAnimating()) {
                instructions.endTyping();
            } else if (instructions.isBlinkingAnimating()) {
                instructions.endBlinking();
            }
        } else if (v.getId() == R.id.slow_motion_container) {
            onSlowMotionClicked();
        } else if (v.getId() == R.id.skip) {
            // Reachable only after the skip listener is set, and at level 21 as the Start label.
            onSkipClicked();
        }
    }

    @Override
    public void onCharacterTyped(String text, int index) {

    }

    /**
     * Starts the lip loop; onTypingEnd stops it again by clearing lipsEnabled.
     */
    @Override
    public void onTypingStart(String text) {
        lipsEnabled = true;
        startLipsMove();
    }

    @Override
    public void onTypingEnd(String text) {
        // Typing can end after the fragment has been detached, when resources and views can no
        // longer be used, so the callback then does nothing.
        if (getContext() == null) {
            return;
        }
        lipsEnabled = false;
        // Level 2 puts up its squares as soon as its text is typed; tapping the red one is the
        // wanted action.
        if (instructionsLevel == 2) {
            SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
            // The first argument is the square's key, by which the game panel tells its kind. Each
            // level adds red and ad squares plus at most one target kind.
            squareBuilder.add(GameConstants.RED_ID,
                    getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size));
            squareBuilder.add(GameConstants.AD_STARTING_ID,
                    getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));
            gamePanel.createGameButtons(squareBuilder.build(), GameButtonType.STARS);
            return;
        }

        // Level 5 adds one plus-time square as its target.
        if (instructionsLevel == 5) {
            SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
            squareBuilder.add(GameConstants.RED_ID,
                    getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size));
            squareBuilder.add(GameConstants.PLUS_TIME_ID,
                    getInteger(R.integer.plus_time_square_size));
            squareBuilder.add(GameConstants.AD_STARTING_ID,
                    getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));
            gamePanel.createGameButtons(squareBuilder.build(), GameButtonType.STARS);
            return;
        }

        // Level 8 adds one heart square as its target.
        if (instructionsLevel == 8) {
            SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
            squareBuilder.add(GameConstants.RED_ID,
                    getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size));
            squareBuilder.add(GameConstants.HEART_ID,
                    getInteger(R.integer.heart_square_size));
            squareBuilder.add(GameConstants.AD_STARTING_ID,
                    getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));
            gamePanel.createGameButtons(squareBuilder.build(), GameButtonType.STARS);
            return;
        }

        // Level 10 has no extra square; here the ad square is the target.
        if (instructionsLevel == 10) {
            SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
            squareBuilder.add(GameConstants.RED_ID,
                    getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size));
            squareBuilder.add(GameConstants.AD_STARTING_ID,
                    getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));
            gamePanel.createGameButtons(squareBuilder.build(), GameButtonType.STARS);
            return;
        }

        // Level 14 adds one coin square as its target.
        if (instructionsLevel == 14) {
            SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
            squareBuilder.add(GameConstants.RED_ID,
                    getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size));
            squareBuilder.add(GameConstants.COIN_ID,
                    getInteger(R.integer.coin_square_size));
            squareBuilder.add(GameConstants.AD_STARTING_ID,
                    getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));
            gamePanel.createGameButtons(squareBuilder.build(), GameButtonType.STARS);
            return;
        }

        // Starts free play: five red taps in a row, each on a new layout. The timer has to be
        // assigned before startFreeGame, which restarts it.
        if (instructionsLevel == 17) {
            appCountDownTimer = new AppCountDownTimer(10, new AppCountDownTimer.TimerListener() {
                @Override
                public void onTick(long millisUntilFinished, float progress) {
                    // Fades the buttons as time passes. At progress 0.5 the alpha is 0.5. At
                    // progress 0.75 it would be 0.25, which is not applied, so the buttons stay at
                    // the last alpha above 0.3. onFinish is empty, so running out of time costs
                    // nothing.
                    float alpha = 1f - progress;
                    if (alpha > 0.3f) {
                        gamePanel.setSyneNorGameButtonsAlpha(alpha);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
            timers.add(appCountDownTimer);
            startFreeGame();
            return;
        }

        // Level 19 blinks the slow-motion button until the user taps it.
        if (instructionsLevel == 19) {
            slowMotionClickTimer = new AppCountDownTimer(500, new AppCountDownTimer.TimerListener() {
                private int times = 0;
                @Override
                public void onTick(long millisUntilFinished, float progress) {
                    // Flips between the active and plain backgrounds on each tick, starting with
                    // the active one.
                    if (times % 2 == 0) {
                        slowMotionContainer.setBackground(getDrawable(R.drawable.bg_ability_slow_motion_active));
                    } else {
                        slowMotionContainer.setBackground(getDrawable(R.drawable.bg_ability_slow_motion));
                    }
                    times++;
                }

                @Override
                public void onFinish() {
                    // If the user never taps, this routes through onClick into
                    // onSlowMotionClicked, so the tutorial goes on by itself.
                    slowMotionContainer.callOnClick();
                }
            }).startOrRestart(10000);
            timers.add(slowMotionClickTimer);
            return;
        }

        if (instructionsLevel == 21) {
            skip.setText(String.format("%s >>", getString(R.string.start)));
            skip.setTextColor(getColor(R.color.color_game_button_red));
            // Pulses the Start label until the view is destroyed. Leaving the tutorial goes
            // through skip, the same as an early skip.
            startAnimator = AppAnimator.create()
                    .addScale(skip, 1f, 0.9f, 1f)
                    .withDuration(1000)
                    .withRepeatInfinite()
                    .start();
        }
    }

    @Override
    public void onTypingRemoved(String text) {

    }

    /**
     * Same guard as in onTypingEnd. Only levels that just talk advance here. The action levels and
     * 21 are left out so the script waits. For example, the greeting at 0 ends, the level becomes
     * 1, text 1 is typed, and its end moves the level to 2, whose onTypingEnd places squares.
     */
    @Override
    public void onBlinkingEnd(String text) {
        if (getContext() == null) {
            return;
        }
        if (instructionsLevel == 0) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 1) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 3) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 4) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 6) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 7) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 9) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 11) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 12) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 13) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 15) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 16) {
            instructionsLevel += 1;
            onLevelUp();
        } else if (instructionsLevel == 18) {
            instructionsLevel += 1;
            onLevelUp();
        }
    }

    @Override
    public void onGameButtonClicked(GameButton gameButton) {
        // A decaying sideways shake is built for every tap but started only when the wrong square
        // is tapped.
        AppAnimator animator = AppAnimator
                .create()
                .addTranslationX(gameButton, 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                .withDuration(750);

        if (instructionsLevel == 2) {
            if (gameButton.getType() == SquareType.RED) {
                // Clears the panel first so the old squares are gone before the next text starts.
                gamePanel.clearGameButtons(true);
                instructionsLevel += 1;
                onLevelUp();
            } else {
                animator.start();
            }

        } else if (instructionsLevel == 5) {
            if (gameButton.getType() == SquareType.PLUS_TIME) {
                // Keeping the button and disabling it lets the plus-time animation play on it and
                // blocks a second tap. onPlusTimeClicked restores removal when the animation ends.
                gameButton.setRemoveOnClick(false);
                gameButton.setEnabled(false);
                gamePanel.clearGameButtons(true);
                onPlusTimeClicked(gameButton);
                instructionsLevel += 1;
                onLevelUp();
            } else {
                animator.start();
            }

        } else if (instructionsLevel == 8) {
            if (gameButton.getType() == SquareType.HEART) {
                gamePanel.clearGameButtons(true);
                onHeartClicked(gameButton);
                instructionsLevel += 1;
                onLevelUp();
            } else {
                animator.start();
            }

        } else if (instructionsLevel == 10) {
            // Here tapping the ad square is the action expected, and it plays the heart-loss
            // effect.
            if (gameButton.getType() == SquareType.AD) {
                gamePanel.clearGameButtons(true);
                onHeartLost();
                instructionsLevel += 1;
                onLevelUp();
            } else {
                animator.start();
            }

        } else if (instructionsLevel == 14) {
            if (gameButton.getType() == SquareType.COIN) {
                gamePanel.clearGameButtons(true);
                onCoinClicked(gameButton);
                instructionsLevel += 1;
                onLevelUp();
            } else {
                animator.start();
            }

        } else if (instructionsLevel == 17) {
            if (gameButton.getType() == SquareType.RED) {
                // Starting from 5, the fifth red tap brings the counter to 0, which clears the
                // panel and moves on to level 18. Each earlier tap draws a fresh layout.
                clickTimesByYourself--;
                clickCount++;
                if (clickTimesByYourself > 0) {
                    startFreeGame();
                } else {
                    gamePanel.clearGameButtons(true);
                    instructionsLevel += 1;
                    onLevelUp();
                }
            } else {
                animator.start();
            }


        } else if (instructionsLevel == 20) {
            if (gameButton.getType() == SquareType.RED) {
                // Taps during slow motion do not count, so the five counted taps come after the
                // slow-motion timer has finished.
                if (!slowMotionEnabled) {
                    clickTimesByYourself--;
                }
                clickCount++;
                if (clickTimesByYourself > 0) {
                    startFreeGame();
                } else {
                    gamePanel.clearGameButtons(true);
                    instructionsLevel += 1;
                    onLevelUp();
                }
            } else {
                animator.start();
            }

        }
    }

    /**
     * Replaces all squares with a new red-and-ad layout, updates the counter label and restarts
     * the fade timer for 2000. It depends on appCountDownTimer from level 17.
     */
    private void startFreeGame() {
        gamePanel.clearGameButtons(true);
        SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
        squareBuilder.add(GameConstants.RED_ID,
                getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size));
        squareBuilder.add(GameConstants.AD_STARTING_ID,
                getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));
        gamePanel.createGameButtons(squareBuilder.build(), GameButtonType.STARS);
        clicks.setText(String.valueOf(clickCount));
        appCountDownTimer.startOrRestart(2000);
    }

    /**
     * When the animation ends, the button is hidden and removal on click is turned back on.
     */
    private void onPlusTimeClicked(GameButton gameButton) {
        gameButton.startAnimation(new PlusTimeAnimation(
            getInteger(R.integer.plus_time_animation_duration),
            getInteger(R.integer.plus_time_animation_y_delta_value),
            new PlusTimeAnimation.PlusTimeAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    gameButton.setVisibility(View.GONE);
                    gameButton.setRemoveOnClick(true);
                }
            })
        );
    }

    /**
     * Flies a disabled copy of the heart from the tapped square to heart1, since the tapped square
     * itself was cleared from the panel.
     */
    private void onHeartClicked(GameButton gameButton) {
        int[] location = new int[2];
        heart1.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        ViewGroup.MarginLayoutParams gameButtonLayoutParams = (ViewGroup.MarginLayoutParams) gameButton.getLayoutParams();
        int viewWidth = getInteger(R.integer.heart_square_size);
        int leftMargin = gameButtonLayoutParams.leftMargin;
        // Adding the height of the clicks label moves the square's panel-relative top margin into
        // the container, where the copy is placed.
        int topMargin = gameButtonLayoutParams.topMargin + clicks.getHeight();
        int gameButtonPadding = getInteger(R.integer.heart_square_padding);
        // The drawn icon is the square minus padding on both sides. For example, size 100 with
        // padding 20 gives 60, and a 30-wide heart1 then gives a scale of 0.5, so the icon lands
        // at heart1's size.
        float realWidth = viewWidth - (gameButtonPadding * 2f);

        GameButton heartBtn = new GameButton(getContext(), SquareType.HEART);
        heartBtn.setRemoveOnClick(false);
        heartBtn.setEnabled(false);
        container.addView(heartBtn);
        RelativeLayout.LayoutParams heartBtnParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
        heartBtnParams.leftMargin = leftMargin;
        heartBtnParams.topMargin = topMargin;
        heartBtn.setLayoutParams(heartBtnParams);
        gamePanel.setGameButtonAttributes(heartBtn, R.drawable.ic_heart, false, gameButtonPadding);
        AppAnimator animator = AppAnimator
                .create()
                .addTranslationX(heartBtn, x - leftMargin)
                .addTranslationY(heartBtn, y - topMargin)
                .addScaleX(heartBtn, heart1.getWidth() / realWidth)
                .addScaleY(heartBtn, heart1.getHeight() / realWidth)
                .withDuration(500)
                .withInterpolator(new DecelerateInterpolator())
                .addListener(new CancelableAnimatorListener() {
                    @Override
                    public void onAnimationFinish(Animator animation) {
                        // The animation can finish after detach, when getContext is null and the
                        // colour could not be resolved.
                        if (getContext() == null) {
                            return;
                        }
                        container.removeView(heartBtn);
                        // Only on landing does heart1 take the on colour, so the heart appears
                        // filled when the flying copy arrives.
                        heart1.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_on));
                    }

                });
        // Registered with the helper, so slow motion also slows this animator.
        gameAnimatorHelper.put(GameConstants.HEART_ANIMATOR_ID, animator.start());
    }

    /**
     * Plays on the whole heart panel, with minus one heart width as its end value.
     */
    private void onHeartLost() {
        HeartLostAnimation animation =
                new HeartLostAnimation(
                        getInteger(R.integer.heart_lost_animation_duration),
                        0f, -heart1.getWidth());
        heartPanel.startAnimation(animation);
    }

    /**
     * Shows a +10 label where the coin square was and flies ten coin copies to the coin icon, each
     * adding one to the balance when it lands.
     */
    private void onCoinClicked(GameButton gameButton) {
        int[] location = new int[2];
        coinIcon.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        ViewGroup.MarginLayoutParams gameButtonLayoutParams = (ViewGroup.MarginLayoutParams) gameButton.getLayoutParams();
        int viewWidth = getInteger(R.integer.coin_square_size);
        int leftMargin = gameButtonLayoutParams.leftMargin;
        int topMargin = gameButtonLayoutParams.topMargin + clicks.getHeight();
        int gameButtonPadding = getInteger(R.integer.coin_square_padding);
        float realWidth = viewWidth - (gameButtonPadding * 2f);

        // The label's padding matches the square's, so its text sits inside the same square area.
        TextView coinAmount = new TextView(getContext());
        coinAmount.setText("+" + 10);
        coinAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        coinAmount.setTextColor(Color.WHITE);
        coinAmount.setPadding(gameButtonPadding, gameButtonPadding, gameButtonPadding, gameButtonPadding);
        container.addView(coinAmount);
        // The label and all ten coins share this params object. It is not changed after this
        // point, so they all start at the tapped square.
        RelativeLayout.LayoutParams coinAmountParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
        coinAmountParams.leftMargin = leftMargin;
        coinAmountParams.topMargin = topMargin;
        coinAmount.setLayoutParams(coinAmountParams);

        // The tapped square is removed at once, so only the label and the flying copies stay
        // visible.
        gamePanel.removeView(gameButton);
        YoYo
                .with(new FadeOutUpAnimation())
                .duration(1000)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        container.removeView(coinAmount);
                    }
                })
                .playOn(coinAmount);

        // Start delays of i*50 send the coins off at 0, 50, ... 450 ms, so the last lands about
        // 950 ms after the tap and the balance counts up one by one.
        for (int i = 0; i < 10; i++) {
            final GameButton coinBtn = new GameButton(getContext(), SquareType.COIN);
            coinBtn.setAlpha(0);
            coinBtn.setRemoveOnClick(false);
            coinBtn.setEnabled(false);
            container.addView(coinBtn);
            coinBtn.setLayoutParams(coinAmountParams);
            gamePanel.setGameButtonAttributes(coinBtn, R.drawable.ic_coin, false, gameButtonPadding);
            AppAnimator animator = AppAnimator
                    .create()
                    .addTranslationX(coinBtn, x - leftMargin - coinIcon.getWidth())
                    .addTranslationY(coinBtn, y - topMargin - coinIcon.getHeight())
                    .addScaleX(coinBtn, coinIcon.getWidth() / realWidth)
                    .addScaleY(coinBtn, coinIcon.getHeight() / realWidth)
                    .addAlpha(coinBtn, 0.2f, 0.5f, 1f, 1f, 1f, 1f, 1f)
                    .withDuration(500)
                    .withStartDelay(i * 50)
                    .withInterpolator(new DecelerateInterpolator())
                    .addListener(new CancelableAnimatorListener() {
                        @Override
                        public void onAnimationFinish(Animator animation) {
                            container.removeView(coinBtn);
                            YoYo
                                    .with(Techniques.Tada)
                                    .duration(100)
                                    .interpolate(new AccelerateDecelerateInterpolator())
                                    .playOn(coins);
                            ++coinCount;
                            coins.setText(NumberFormat.getInstance().format(coinCount));
                        }
                    });
            // Each coin has its own ID, base plus i, so the ten animators do not replace one
            // another in the helper and all of them follow slow motion.
            gameAnimatorHelper.put(GameConstants.COIN_TAKEN_STARTING_ANIMATOR_ID + i, animator.start());
        }
    }

    /**
     * Acts only at level 19 and only once the blink timer exists. Advancing to 20 makes later taps
     * return at the first check, so slow motion starts only once.
     */
    private void onSlowMotionClicked() {
        if (instructionsLevel != 19) {
            return;
        }

        if (slowMotionClickTimer != null) {
            // Cancelling stops the blink timer from firing its own click again later.
            slowMotionClickTimer.cancel();
            instructionsLevel += 1;
            onLevelUp();
        } else {
            return;
        }

        slowMotionEnabled = true;
        // Gives level 20 a fresh count of five taps, which only start counting once slow motion
        // ends.
        clickTimesByYourself = 5;
        startFreeGame();
        gamePanel.setSlowMotionEnabled(true);
        gameAnimatorHelper.setSlowMotionEnabled(true);
        TextView slowMotionTime = new TextView(getContext());
        // The single-argument setTextSize uses scaled pixels.
        slowMotionTime.setTextSize(60);
        slowMotionTime.setTextColor(getColor(R.color.color_game_slow_motion_clicks));
        slowMotionTime.setAlpha(0.5f);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        timerPanel.addView(slowMotionTime, layoutParams);

        AppAnimator.create()
                .addAlpha(slowMotionTime, 0f, 0.5f)
                .withDuration(500)
                .start();

        slowMotionCount.setText("2");
        // Shows the time left with at most one decimal: 7400 ms shows 7.4 and 3000 ms shows 3.
        timers.add(new AppCountDownTimer(
            100,
            new AppCountDownTimer.TimerListener() {

                @Override
                public void onTick(long millisUntilFinished, float progress) {
                    DecimalFormat formatter = new DecimalFormat("#.#");
                    slowMotionTime.setText(formatter.format(millisUntilFinished / 1000f));
                }

                @Override
                public void onFinish() {
                    // The end of slow motion switches both slow-motion flags off, removes the
                    // label, greys out and disables the ability, and lets level 20 taps count.
                    gamePanel.setSlowMotionEnabled(false);
                    gameAnimatorHelper.setSlowMotionEnabled(false);
                    timerPanel.removeView(slowMotionTime);
                    slowMotionIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_slow_motion_disabled));
                    slowMotionContainer.setBackground(getDrawable(R.drawable.bg_ability_disabled));
                    slowMotionContainer.setEnabled(false);
                    slowMotionEnabled = false;
                }

                // On cancel only the label is removed; the slow-motion flags are not reset.
                @Override
                public void onCancel() {
                    timerPanel.removeView(slowMotionTime);
                }

            }
        ).startOrRestart(10000));
    }

    /**
     * Records that the instructions have been shown, stops all timers so no callback runs after
     * leaving, and signals the view model.
     */
    private void onSkipClicked() {
        Facade.getInstance().cache().setGameInstructionsDisplayed(getContext(), true);
        cancelAllTimers();
        mViewModel.setGameClicked();
    }

    @Override
    public boolean onBackPressed() {
        // Timers are stopped first so none fires while the fragment is being left.
        cancelAllTimers();
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // The lip loop is not cancelled; clearing lipsEnabled stops it after the current cycle.
        // The Start pulse is not in timers and is cancelled on its own.
        cancelAllTimers();
        lipsEnabled = false;
        if (startAnimator != null) {
            startAnimator.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Nothing to do in the tutorial; left empty to satisfy the panel listener.
     */
    @Override
    public void onExtraHeartTaken(ProgressHeartGameButton gameButton) {

    }

    /**
     * One random lip movement of 500 ms, which starts the next while lipsEnabled holds.
     */
    private void startLipsMove() {
        Random random = new Random();

        // nextInt(150)+1 gives 1 to 150, so each axis moves between 0.1% and 15% away from 1. For
        // example, a draw of 49 gives 0.05, which scales to 1.05 or 0.95.
        float xAdd = (float) (random.nextInt(150) + 1) / 1000f;
        float xValue = random.nextBoolean() ? 1f + xAdd : 1f - xAdd;
        float yAdd = (float) (random.nextInt(150) + 1) / 1000f;
        float yValue = random.nextBoolean() ? 1f + yAdd : 1f - yAdd;
        AppAnimator.create()
                .addScaleX(characterLips, 1f, xValue, 1f)
                .addScaleY(characterLips, 1f, yValue, 1f)
                .withDuration(500)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (lipsEnabled) {
                            startLipsMove();
                        }
                    }
                })
                .start();
    }

    /**
     * Only timers added to the list are stopped. The list itself is kept, so calling this again
     * cancels the same timers once more.
     */
    private void cancelAllTimers() {
        for (AppCountDownTimer timer : timers) {
            timer.cancel();
        }
    }
}
