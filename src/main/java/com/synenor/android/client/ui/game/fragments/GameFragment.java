/*
 * Runs one timed tapping game on a board of squares that is rebuilt each time a square is tapped,
 * with a countdown that shrinks after every red tap. Setup must happen in order: onActivityCreated
 * binds the views and calls initGame, then the first layout of gamePanel records the board size
 * and starts play through onSquareClicked. The `state` field decides which clicks are handled, and
 * the `timers` map holds the side countdowns for the resume count, slow motion and game over.
 * Hearts act as spare lives when the timer runs out or an ad square is tapped, and at game over a
 * rewarded ad can buy one more. Progress builds up in gameResult and is handed to GameViewModel
 * when the game finishes.
 */
package com.synenor.android.client.ui.game.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.synenor.android.R;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.models.Square;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.game.animations.FadeOutUpAnimation;
import com.synenor.android.client.ui.game.animations.FinishGameAnimation;
import com.synenor.android.client.ui.game.animations.HeartLostAnimation;
import com.synenor.android.client.ui.game.animations.HeartLostByTimeAnimation;
import com.synenor.android.client.ui.game.animations.HeartMissedAnimation;
import com.synenor.android.client.ui.game.animations.PlusTimeAnimation;
import com.synenor.android.client.ui.game.components.GameButton;
import com.synenor.android.client.ui.game.components.ProgressHeartGameButton;
import com.synenor.android.client.ui.game.dialogs.OfflineDialog;
import com.synenor.android.client.ui.game.dialogs.PauseGameDialog;
import com.synenor.android.client.ui.game.items.ExtraHeartAdListener;
import com.synenor.android.client.ui.game.items.GamePanel;
import com.synenor.android.client.ui.game.items.GameState;
import com.synenor.android.client.ui.game.items.GameStateType;
import com.synenor.android.client.ui.game.listeners.CancelableAnimatorListener;
import com.synenor.android.client.ui.game.listeners.ThreeSecondsListener;
import com.synenor.android.client.ui.game.utils.GameAnimatorHelper;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.ui.game.utils.GameConstants;
import com.synenor.android.client.ui.game.utils.GameUtils;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.AppCountDownSecondsTimer;
import com.synenor.android.client.utils.AppCountDownTimer;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.utils.SquareBuilder;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.TotalDetails;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Fragment of game.
 */
public class GameFragment extends BaseFragment implements View.OnClickListener, PauseGameDialog.PauseGameListener,
        GamePanel.GamePanelListener {

    private UserViewModel userViewModel;

    private GameViewModel mViewModel;

    private RelativeLayout container;
    private TextView clicks;
    private LinearLayout timerPanel;
    private TextView comboView;
    private GamePanel gamePanel;
    private LinearLayout heartPanel;
    private LinearLayout pausePanel;
    private ImageView heart1;
    private ImageView heart2;
    private ImageView heart3;
    private ImageView internetOffIcon;
    private ImageButton pause;
    private TextView bestScore;
    private ConstraintLayout abilitiesPanel;
    private ConstraintLayout slowMotionContainer;
    private ImageView slowMotionIcon;
    private ImageView goldenSquareIcon;
    private ImageView extraTimeIcon;
    private TextView slowMotionCount;
    private TextView goldenSquareCount;
    private TextView extraTimeCount;
    private TextView coins;
    private ImageView coinIcon;

    private ConstraintLayout goldenSquareContainer;
    private ConstraintLayout extraTimeContainer;
    private TextView goldenSquareClicks;

    private GameAnimatorHelper gameAnimatorHelper;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;


    /**
     * Stays null until the first onSquareClicked sets RUNNING, so onUserLeaved can tell that a
     * game has not started yet.
     */
    private GameStateType state;
    private GameResult gameResult;
    /**
     * Holds per-game play flags such as the active abilities, the golden square, combo counters
     * and the last square clicked. initGame replaces it with a new object.
     */
    private GameState gameState;

    /**
     * Both sizes are zero until onGameLayoutReady reads them from the laid-out gamePanel, and
     * every SquareBuilder is created with them, so squares must not be built before that.
     */
    private int gameHeight;
    private int gameWidth;

    private Random random;

    /**
     * Maps the GameConstants ids to the squares on the current board. onSquareClicked replaces it,
     * so click handlers read it before they call onSquareClicked.
     */
    private Map<Integer, Square> squares;

    /**
     * Holds the side countdowns by GameConstants id. Timers that end write null back under their
     * key, so every lookup checks for null before it cancels or resumes.
     */
    private Map<Integer, AppCountDownTimer> timers;

    /**
     * The main countdown for each board. onSquareClicked restarts it, pause and ad clicks cancel
     * it, and startThreeSecondsTimerAndResume resumes it.
     */
    private AppCountDownTimer appCountDownTimer;

    /**
     * The countdown length for one board, in the milliseconds the timers take. It shrinks on red
     * taps and grows with plus-time squares and lost hearts, and it is doubled only when passed to
     * the timer under slow motion.
     */
    private long currentTime;
    /**
     * Spare lives the player holds now: raised by onHeartEarned and lowered by onHeartLost.
     */
    private int hearts;
    /**
     * Position of the coin on the board. It carries over to later boards until the coin is tapped,
     * and while it is set no new coin is made.
     */
    private Square coinSquare;
    /**
     * The coin total on screen, which climbs by one as each flying coin lands. currentCoinCount is
     * the cached total last seen, and the coins observer uses it to work out how many coins
     * arrived from elsewhere.
     */
    private int coinCount;
    private int currentCoinCount;
    private ImageView goldenSquare;
    private TextView slowMotionTime;

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models come from the activity, so the fragment shares them with whatever else
        // the activity hosts and observes.
        mViewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);


        container = findViewById(R.id.game_container);
        clicks = findViewById(R.id.clicks);
        gamePanel = findViewById(R.id.game_panel);
        heartPanel = findViewById(R.id.heart_panel);
        pausePanel = findViewById(R.id.pause_panel);
        heart1 = findViewById(R.id.heart1);
        heart2 = findViewById(R.id.heart2);
        heart3 = findViewById(R.id.heart3);
        internetOffIcon = findViewById(R.id.internet_off_icon);
        pause = findViewById(R.id.pause);
        bestScore = findViewById(R.id.best_score);
        abilitiesPanel = findViewById(R.id.abilities_panel);
        coins = findViewById(R.id.coins);
        coinIcon = findViewById(R.id.coins_icon);

        slowMotionContainer = findViewById(R.id.slow_motion_container);
        slowMotionIcon = findViewById(R.id.slow_motion_icon);
        slowMotionCount = findViewById(R.id.slow_motion_count);

        goldenSquareContainer = findViewById(R.id.golden_square_container);
        goldenSquareIcon = findViewById(R.id.golden_square_icon);
        goldenSquareCount = findViewById(R.id.golden_square_count);

        extraTimeContainer = findViewById(R.id.extra_time_container);
        extraTimeIcon = findViewById(R.id.extra_time_icon);
        extraTimeCount = findViewById(R.id.extra_time_count);

        timerPanel = findViewById(R.id.timer_panel);
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());


        gameResult = new GameResult();
        random = new Random();
        gameAnimatorHelper = new GameAnimatorHelper();

        // initGame reads the views and calls isLoaded on mInterstitialAd, so it must come after
        // the findViewById calls and the creation of the ad objects.
        initGame();

        // The listener removes itself after its first call, so onGameLayoutReady runs once, on the
        // first layout, when gamePanel's width and height are known.
        gamePanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onGameLayoutReady();
                gamePanel.removeOnLayoutChangeListener(this);
            }
        });
        pause.setOnClickListener(this);
        slowMotionContainer.setOnClickListener(this);
        goldenSquareContainer.setOnClickListener(this);
        extraTimeContainer.setOnClickListener(this);
        gamePanel.setListener(this);
        gamePanel.setGameAnimationHelper(gameAnimatorHelper);

        mViewModel.getUserLeaved().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean userLeaved) {
                onUserLeaved();
            }
        });

        // Recolours the top bar to match the new button type. The cast expects bestScore's
        // background to be a GradientDrawable, so its stroke can be tinted 4 px wide.
        mViewModel.getBackgroundChanged().observe(getViewLifecycleOwner(), new Observer<GameButtonType>() {
            @Override
            public void onChanged(GameButtonType gameButtonType) {
                int textColor = GameUtils.getTextColorByType(gameButtonType);
                clicks.setTextColor(textColor);
                bestScore.setTextColor(textColor);
                ((GradientDrawable) bestScore.getBackground()).setStroke(4, textColor);
                pause.setColorFilter(textColor);
                coins.setTextColor(textColor);
            }
        });

        // Adds only the change in the cached total. Example: cached 120, last seen 100 and 105 on
        // screen give addedCoins 20, so 125 is shown and 120 remembered, and coins already shown
        // by landing animations are not counted twice.
        userViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean coinsChanged) {
                int newCoins = Facade.getInstance().cache().getCoins(getContext());
                int addedCoins = newCoins - currentCoinCount;
                coinCount = coinCount + addedCoins;
                currentCoinCount = newCoins;
                coins.setText(NumberFormat.getInstance().format(coinCount));
                YoYo.with(Techniques.Tada)
                        .duration(100)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(coins);
            }
        });
    }

    /**
     * Reads the totals asynchronously and starts the game from the callback. When offline and the
     * offline dialog has not been shown before, the game starts only when that dialog is
     * dismissed, and the cache flag makes it show once. The old averages and bests are stored on
     * gameResult so the final result can be compared with them.
     */
    private void onGameLayoutReady() {
        gameHeight = gamePanel.getHeight();
        gameWidth = gamePanel.getWidth();

        Facade.getInstance().local().getTotalDetails(getContext()).execute(new ExecutionTaskListener<TotalDetails>() {
            @Override
            public void onSucceed(TotalDetails totalDetails) {
                if (!gameResult.isInternetConnected() &&
                        !Facade.getInstance().cache().getOfflineDisplayed(getContext())) {
                    OfflineDialog offlineDialog = new OfflineDialog(getContext());
                    offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateStartGameView();

                        }
                    });
                    offlineDialog.show();
                    Facade.getInstance().cache().setOfflineDisplayed(getContext(), true);
                } else
                    updateStartGameView();
                gameResult.setOldAverageClicks(totalDetails.getAverageClicks());
                gameResult.setOldAverageSpeed(totalDetails.getAverageSpeed());
                gameResult.setOldBestClicks(Facade.getInstance().cache().getUserBestClicks(getContext()));
                gameResult.setOldBestSpeed(Facade.getInstance().cache().getUserBestSpeed(getContext()));
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }


    /**
     * Pauses the game when the user leaves. It does nothing before the first board, after the
     * finish or while an ad is showing. A running resume count is cancelled and the state moved to
     * RUNNING, so the pause then goes through onClick and onPauseClicked as it would for a running
     * board.
     */
    private void onUserLeaved() {
        if (state == null || state == GameStateType.FINISHED ||
                state == GameStateType.WAITING_AD_SHOWING)
            return;
        if (state == GameStateType.WAITING_THREE_SECONDS) {
            cancelTimer(GameConstants.THREE_SECONDS_TIMER_ID);
            state = GameStateType.RUNNING;
        }
        if (state != GameStateType.PAUSED)
            pause.callOnClick();
    }

    /**
     * Returns false when the game is paused or finished, and also when a started countdown is
     * turned into a pause. It returns true only while the countdown has not started.
     */
    @Override
    public boolean onBackPressed() {
        if (state == GameStateType.PAUSED || state == GameStateType.FINISHED)
            return false;
        if (appCountDownTimer.isStarted()) {
            pause.callOnClick();
            return false;
        }
        return true;
    }

    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video_ad_id),
                new AdRequest.Builder().build());
    }

    /**
     * Starts play: the sound, the panel entrance animations, then onSquareClicked builds the first
     * board and starts the countdown.
     */
    private void updateStartGameView() {
        GameUtils.makeSound(getContext(), R.raw.sound_red);
        onGameStarted();
        onSquareClicked();
    }

    /**
     * Resets everything that belongs to one game, including the heart slots, coin counters,
     * ability buttons and leftover golden square or labels. The network check here decides for the
     * whole game whether hearts can appear, because shouldCreateHeartButton and the extra heart
     * both test gameResult.isInternetConnected. Ads are preloaded so they may be ready when
     * needed. The main countdown is built here once per game.
     */
    private void initGame() {
        gameResult.init();
        gamePanel.reset();
        squares = new HashMap<>();
        timers = new HashMap<>();
        currentTime = getInteger(R.integer.game_time);
        gameState = new GameState();
        hearts = 0;
        coinSquare = null;

        heart1.clearAnimation();
        heart2.clearAnimation();
        heart3.clearAnimation();
        heartPanel.clearAnimation();

        heart1.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_off));
        heart2.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_off));
        heart3.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_off));
        pausePanel.setVisibility(View.INVISIBLE);
        heartPanel.setVisibility(View.INVISIBLE);
        abilitiesPanel.setVisibility(View.INVISIBLE);
        currentCoinCount = Facade.getInstance().cache().getCoins(getContext());
        coinCount = currentCoinCount;
        coins.setText(NumberFormat.getInstance().format(coinCount));
        updateAbilityViews();
        container.removeView(goldenSquare);
        timerPanel.removeAllViews();

        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        gameResult.setInternetConnected(isConnected);

        if (gameResult.isInternetConnected()) {
            heart1.setVisibility(View.VISIBLE);
            heart2.setVisibility(View.VISIBLE);
            heart3.setVisibility(View.VISIBLE);
            internetOffIcon.setVisibility(View.GONE);
        } else {
            heart1.setVisibility(View.GONE);
            heart2.setVisibility(View.GONE);
            heart3.setVisibility(View.GONE);
            internetOffIcon.setVisibility(View.VISIBLE);
        }
        if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading())
            loadInterstitialAd();
        if (!mRewardedVideoAd.isLoaded())
            loadRewardedVideoAd();


        bestScore.setText(String.valueOf(Facade.getInstance().cache().getUserBestClicks(getContext())));
        bestScore.setTextColor(GameUtils.getTextColorByType(gameState.getGameButtonType()));

        // Each tick fades the main buttons as time runs out. Example: progress 0.25 sets alpha
        // 0.75, and the buttons reach 0 at the end.
        appCountDownTimer = new AppCountDownTimer(10, new AppCountDownTimer.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished, float progress) {
                gamePanel.setSyneNorGameButtonsAlpha(1 - progress);
            }

            // On time-out the slow-motion timer is cancelled rather than finished, so gameState
            // keeps slow motion on and startOrResumeSlowMotionAbility later resumes the same
            // timer. With a heart in hand, one is spent and play resumes after the animation.
            // Without one, the game ends as TIME_OVER.
            @Override
            public void onFinish() {
                GameUtils.makeVibrate(getContext(), getInteger(R.integer.lost_game_vibrate));
                if (gameState.isSlowMotionAbilityEnabled() && timers.get(GameConstants.SLOW_MOTION_TIMER_ID) != null)
                    timers.get(GameConstants.SLOW_MOTION_TIMER_ID).cancel();
                timerPanel.removeAllViews();
                updateGameTime();
                if (hearts > 0) {
                    state = GameStateType.WAITING_HEART_LOST_BY_TIME;
                    onHeartLost();
                    int duration = getInteger(R.integer.heart_lost_by_time_animation_duration);
                    int count = getInteger(R.integer.heart_lost_by_time_animation_count);
                    HeartLostByTimeAnimation heartLostByTimeAnimation =
                            new HeartLostByTimeAnimation(duration, count, new HeartLostByTimeAnimation.HeartAnimationListener() {
                                @Override
                                public void onAnimationEnd() {
                                    // The player may have paused during the animation. Resuming is
                                    // then left to the pause dialog's resume button.
                                    if (state == GameStateType.PAUSED)
                                        return;
                                    startThreeSecondsTimerAndResume();
                                }
                            });
                    gamePanel.startRedAndAdGameButtonsAlphaAnimation(heartLostByTimeAnimation);
                } else {
                    onGameOver(FinishType.TIME_OVER);
                }
            }
        });
    }

    /**
     * Runs after each tap that moves to a new board. It picks the button type from the click
     * count, which the caller has already updated, and tells the view model only when the type
     * changes. It then clears the old buttons, restarts the countdown, builds the new squares and
     * counts boards without a plus-time square for shouldCreatePlusTimeButton.
     */
    private void onSquareClicked() {
        state = GameStateType.RUNNING;

        GameButtonType gameButtonType = GameUtils.getGameButtonType(getContext(), gameResult.getClickCount());

        if (gameState.getGameButtonType() != gameButtonType) {
            mViewModel.setBackgroundChanged(gameButtonType);
        }
        gameState.setGameButtonType(gameButtonType);

        gamePanel.clearGameButtons(true);

        startOrRestartGameTimer();

        buildSquares();

        if (squares.get(GameConstants.PLUS_TIME_ID) != null)
            gameState.resetNotPlusTimeCounter();
        else
            gameState.addNotPlusTime();


        gamePanel.createGameButtons(squares, gameButtonType);

        updateClicksView();
    }

    private void startOrRestartGameTimer() {
        // Slow motion doubles the length passed to the timer without changing currentTime.
        // Example: 2000 ms becomes 4000 ms.
        appCountDownTimer.startOrRestart(gameState.isSlowMotionAbilityEnabled() ? currentTime * 2 : currentTime);
    }

    /**
     * The best-score label turns the record colour once the current count passes the cached best.
     * The cached best itself is not changed here.
     */
    private void updateClicksView() {
        int clickCount = gameResult.getClickCount();
        clicks.setText(String.valueOf(gameResult.getClickCount()));
        if (gameState.isComboMode())
            addComboView();
        else
            timerPanel.removeView(comboView);
        if (Facade.getInstance().cache().getUserBestClicks(getContext()) < clickCount) {
            bestScore.setTextColor(ContextCompat.getColor(getContext(), R.color.high_record_passed));
            bestScore.setText(String.valueOf(clickCount));
        }
    }

    /**
     * The combo label is created once and reused. The indexOfChild check stops it being added
     * twice, because a view that already has a parent cannot be added again. It needs re-adding
     * after timerPanel.removeAllViews has detached it.
     */
    private void addComboView() {
        if (comboView == null) {
            comboView = new TextView(getContext());
            comboView.setText(String.format("%s %s", getString(R.string.combo),
                    getString(R.string.multiply_two)));
            comboView.setTextSize(40);
            comboView.setTextColor(getColor(R.color.color_game_combo));
            comboView.setAlpha(0.5f);
        }
        if (timerPanel.indexOfChild(comboView) == -1) {
            timerPanel.addView(comboView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets each ability button to one of three looks: active and disabled, used up and disabled,
     * or available. Slow motion and golden square also become unavailable once used in this game
     * through gameResult. Extra time has no such check, but its enabled flag stays set until
     * initGame replaces gameState, so it keeps the active look.
     */
    private void updateAbilityViews() {
        int slowMotion = Facade.getInstance().cache().getSlowMotionAbilityCount(getContext());
        int goldenSquare = Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext());
        int extraTime = Facade.getInstance().cache().getExtraTimeAbilityCount(getContext());

        slowMotionCount.setText(String.valueOf(slowMotion));
        goldenSquareCount.setText(String.valueOf(goldenSquare));
        extraTimeCount.setText(String.valueOf(extraTime));

        if (gameState.isSlowMotionAbilityEnabled()) {
            slowMotionIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_slow_motion));
            slowMotionContainer.setBackground(getDrawable(R.drawable.bg_ability_slow_motion_active));
            slowMotionContainer.setEnabled(false);
        } else if (slowMotion == 0 || gameResult.isSlowMotionAbility()) {
            slowMotionIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_slow_motion_disabled));
            slowMotionContainer.setBackground(getDrawable(R.drawable.bg_ability_disabled));
            slowMotionContainer.setEnabled(false);
        } else {
            slowMotionIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_slow_motion));
            slowMotionContainer.setBackground(getDrawable(R.drawable.bg_ability_slow_motion));
            slowMotionContainer.setEnabled(true);
        }

        if (gameState.getGoldenSquare() != null) {
            goldenSquareIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_golden_square));
            goldenSquareContainer.setBackground(getDrawable(R.drawable.bg_ability_golden_square_active));
            goldenSquareContainer.setEnabled(false);
        } else if (goldenSquare == 0 || gameResult.isGoldenSquareAbility()) {
            goldenSquareIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_golden_square_disabled));
            goldenSquareContainer.setBackground(getDrawable(R.drawable.bg_ability_disabled));
            goldenSquareContainer.setEnabled(false);
        } else {
            goldenSquareIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_golden_square));
            goldenSquareContainer.setBackground(getDrawable(R.drawable.bg_ability_golden_square));
            goldenSquareContainer.setEnabled(true);
        }

        if (gameState.isExtraTimeAbilityEnabled()) {
            extraTimeIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_extra_time));
            extraTimeContainer.setBackground(getDrawable(R.drawable.bg_ability_extra_time_active));
            extraTimeContainer.setEnabled(false);
        } else if (extraTime == 0) {
            extraTimeIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_extra_time_disabled));
            extraTimeContainer.setBackground(getDrawable(R.drawable.bg_ability_disabled));
            extraTimeContainer.setEnabled(false);
        } else {
            extraTimeIcon.setImageDrawable(getDrawable(R.drawable.ic_shop_extra_time));
            extraTimeContainer.setBackground(getDrawable(R.drawable.bg_ability_extra_time));
            extraTimeContainer.setEnabled(true);
        }

    }

    /**
     * Builds the next board. The coin's old position is passed to the builder first, and the
     * golden square, null when inactive, goes with the red square's size range. A board holds at
     * most one of plus-time or heart, with plus-time checked first. A new coin is only made when
     * none remains, and the number of ad squares grows with the click count.
     */
    private void buildSquares() {
        SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
        if (coinSquare != null)
            squareBuilder.addUnUsedSquare(coinSquare);
        squareBuilder.add(GameConstants.RED_ID, getInteger(R.integer.red_square_min_size), getInteger(R.integer.red_square_max_size),
                gameState.getGoldenSquare());
        if (shouldCreatePlusTimeButton())//init plus time button
            squareBuilder.add(GameConstants.PLUS_TIME_ID, getInteger(R.integer.plus_time_square_size));
        else if (shouldCreateHeartButton()) //init heart button
            squareBuilder.add(GameConstants.HEART_ID,
                    getInteger(R.integer.heart_square_size));
        if (shouldCreateCoinButton()) {
            coinSquare = squareBuilder.generateSquare(getInteger(R.integer.coin_square_size));
            squareBuilder.add(GameConstants.COIN_ID, coinSquare);
        }
        for (int i = 0; i < getAdSquareCount(); i++)//init ad buttons
            squareBuilder.add(GameConstants.AD_STARTING_ID + i, getInteger(R.integer.ad_square_min_size), getInteger(R.integer.ad_square_max_size));//init ad button
        squares = squareBuilder.build();
    }

    /**
     * Integer division makes the count grow in steps. Example: with a divider of 20, clicks 0–19
     * give 1 ad square and 20–39 give 2.
     */
    private int getAdSquareCount() {
        return gameResult.getClickCount() / getInteger(R.integer.ad_squares_count_divider) + 1;
    }

    /**
     * Each board has a 1-in-N chance, where N is a resource picked by network state and whether
     * extra time is active. With the ability on, a board is also forced once the counter reaches
     * 1.5·N. Example: N = 6 forces one after 9 boards in a row without a plus-time square.
     */
    private boolean shouldCreatePlusTimeButton() {
        boolean abilityEnabled = gameState.isExtraTimeAbilityEnabled();
        int internetDivider;
        if (abilityEnabled) {
            if (!gameResult.isInternetConnected())
                internetDivider = R.integer.plus_time_relative_internet_off_ability_on;
            else
                internetDivider = R.integer.plus_time_relative_internet_on_ability_on;
            // with the ability on, a plus time button is forced after a long enough streak without one
            if (gameState.getNotPlusTimeCounter() >= getInteger(internetDivider) * 1.5f)
                return true;
        } else {
            if (!gameResult.isInternetConnected())
                internetDivider = R.integer.plus_time_relative_internet_off_ability_off;
            else
                internetDivider = R.integer.plus_time_relative_internet_on_ability_off;
        }
        return random.nextInt(getInteger(internetDivider)) == 0;
    }

    /**
     * Needs network, more clicks than the minimum, and fewer hearts taken plus missed than
     * HEARTS_COUNT, then a 1-in-N draw. Hearts that were shown and missed use up the same
     * allowance as hearts taken.
     */
    private boolean shouldCreateHeartButton() {
        return gameResult.isInternetConnected() && gameResult.getClickCount() > getInteger(R.integer.heart_minimum_clicks)
                && gameResult.getHeartClicks() + gameResult.getMissedHearts() < GameConstants.HEARTS_COUNT
                && random.nextInt(getInteger(R.integer.heart_relative)) == 0;
    }

    /**
     * Only one coin can be on the board at a time: coinSquare is cleared when the coin is tapped.
     */
    private boolean shouldCreateCoinButton() {
        return coinSquare == null && random.nextInt(getInteger(R.integer.coin_relative)) == 0;
    }


    /**
     * The added time takes effect at the next countdown restart. The ability picks the larger or
     * smaller resource value.
     */
    private void onPlusTimeEarned() {
        currentTime = currentTime +
                getInteger(gameState.isExtraTimeAbilityEnabled() ? R.integer.plus_time_value_ability_on :
                        R.integer.plus_time_value);
    }

    private void onHeartEarned() {
        hearts++;

    }

    /**
     * Colours the slot that matches how many hearts have been taken. Counts outside 1–3 change
     * nothing. It is called when the heart's flying animation ends.
     */
    private void updateHeartsView() {
        if (gameResult.getHeartClicks() == 1) {
            heart1.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_on));
        } else if (gameResult.getHeartClicks() == 2) {
            heart2.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_on));
        } else if (gameResult.getHeartClicks() == 3) {
            heart3.setColorFilter(ContextCompat.getColor(getContext(), R.color.heart_on));
        }
    }

    /**
     * Spends a life. The heart panel slides, time is added, and the countdown gets its new length
     * and is reset. It is resumed later by startThreeSecondsTimerAndResume, which both callers
     * reach.
     */
    private void onHeartLost() {
        gamePanel.resetGameButtonsAlpha();
        hearts--;
        removeHeartView(false);
        addTimeInLost();
        appCountDownTimer.setMillisInFuture(gameState.isSlowMotionAbilityEnabled() ? currentTime * 2 : currentTime);
        appCountDownTimer.reset();
    }

    /**
     * Adds time only while below the cap. Example: with a cap of 3000 and a value of 500, 2800
     * becomes 3300, but 3200 stays unchanged.
     */
    private void addTimeInLost() {
        if (currentTime < getInteger(R.integer.maximum_value_for_extra_time_in_lost))
            currentTime = currentTime + getInteger(R.integer.extra_time_in_lost_value);
    }

    /**
     * With animate set, a heart that was shown and not taken fades its slot from the right: heart3
     * first, then heart2, then heart1. Without it, a spent heart slides the whole panel left by
     * one heart width. Example: 2 taken and 1 left gives heartLost 1, so the panel moves from 0 to
     * −width, and the next loss moves it from −width to −2·width.
     */
    private void removeHeartView(boolean animate) {
        if (animate) {
            HeartMissedAnimation animation = new HeartMissedAnimation(getInteger(R.integer.heart_missed_animation_duration));
            if (gameResult.getMissedHearts() == 1)
                heart3.startAnimation(animation);
            else if (gameResult.getMissedHearts() == 2)
                heart2.startAnimation(animation);
            else if (gameResult.getMissedHearts() == 3)
                heart1.startAnimation(animation);

        } else {
            int heartLost = gameResult.getHeartClicks() - hearts;
            int previousLeft = 0 - (heartLost - 1) * heart1.getWidth();
            int newLeft = 0 - heartLost * heart1.getWidth();
            HeartLostAnimation animation =
                    new HeartLostAnimation(getInteger(R.integer.heart_lost_animation_duration), previousLeft, newLeft);
            heartPanel.startAnimation(animation);
        }
    }

    /**
     * Stamps the start date and opens the first play-time interval that updateGameTime later
     * closes, then brings in the three side panels.
     */
    private void onGameStarted() {
        gameResult.setDate(new Date());
        gameResult.resetLastStopDate();
        pausePanel.setVisibility(View.VISIBLE);
        heartPanel.setVisibility(View.VISIBLE);
        abilitiesPanel.setVisibility(View.VISIBLE);


        YoYo.with(Techniques.BounceInRight)
                .duration(getInteger(R.integer.pause_panel_animation_duration))
                .playOn(pausePanel);
        YoYo.with(Techniques.BounceInLeft)
                .duration(getInteger(R.integer.heart_panel_animation_duration))
                .playOn(heartPanel);
        YoYo.with(Techniques.BounceInUp)
                .duration(getInteger(R.integer.abilities_panel_animation_duration))
                .playOn(abilitiesPanel);

    }


    /**
     * Marks the game finished and starts a timer that calls finishGame after the configured number
     * of seconds. onExtraHeartTaken cancels that timer when the player takes the extra heart. The
     * extra heart is offered only online and only once per game. If the builder finds no place for
     * it, it is not offered.
     */
    private void onGameOver(FinishType finishType) {
        state = GameStateType.FINISHED;

        FinishGameAnimation finishGameAnimation = new FinishGameAnimation(getInteger(R.integer.finish_game_animation_duration));
        gamePanel.startRedAndAdGameButtonsAlphaAnimation(finishGameAnimation);

        int FINISH_GAME_TIME = getInteger(R.integer.finish_game_time_in_seconds);
        timers.put(GameConstants.GAME_OVER_TIMER_ID, new AppCountDownSecondsTimer(FINISH_GAME_TIME, new AppCountDownSecondsTimer.SecondsTimerListener() {
            @Override
            public void onFinish() {
                finishGame(finishType);
            }

            @Override
            public void onTick(long seconds) {

            }
        }).start());
        if (gameResult.isInternetConnected() &&
                !gameResult.isPlusHeartTaken()) {
            SquareBuilder extraHeartSquareBuilder = new SquareBuilder(gameWidth, gameHeight);
            // The existing squares, including the coin, are added so the extra heart is placed
            // clear of them. It is read back by its key 0, which no board square uses; the coin
            // keeps its key 4, and a null coin is not added.
            for (int id : squares.keySet())
                extraHeartSquareBuilder.add(id, squares.get(id));
            extraHeartSquareBuilder.add(GameConstants.COIN_ID, coinSquare);
            extraHeartSquareBuilder.add(0, getInteger(R.integer.extra_heart_square_size));
            Square extraHeartSquare = extraHeartSquareBuilder.build().get(0);
            if (extraHeartSquare != null)
                gamePanel.addProgressExtraHeart(extraHeartSquare, finishType);
        }
    }


    /**
     * Awards one coin for every 10 clicks and writes them straight to the cache. Example: 47
     * clicks give 4 coins, and 9 clicks give none, so the cache is left alone. The current combo
     * streak is folded into the best streak first, so a streak still running at the end counts.
     */
    private void finishGame(FinishType finishType) {
        gameResult.setSequenceComboClicks(Math.max(gameResult.getSequenceComboClicks(), gameState.getSequenceComboCounter()));
        gameResult.setFinishType(finishType);
        int countCoins = gameResult.getClickCount() / 10;
        if (countCoins != 0) {
            int cachedCoins = Facade.getInstance().cache().getCoins(getContext());
            Facade.getInstance().cache().setCoins(getContext(), cachedCoins + countCoins);
        }
        gameResult.setExtraCoins(countCoins);
        gameResult.setSpeed(GameUtils.calculateSpeed(getContext(), gameResult.getClickEvents()));
        mViewModel.setGameFinished(gameResult);
    }

    /**
     * Works when the key is missing or the timer has already written null back.
     */
    private void cancelTimer(int key) {
        AppCountDownTimer timer = timers.get(key);
        if (timer != null)
            timer.cancel();
    }


    /**
     * Paused and finished games ignore every button. The pause button still works during the
     * resume count and the heart-lost wait, while the ability buttons do not.
     */
    @Override
    public void onClick(View v) {
        if (state == GameStateType.FINISHED ||
                state == GameStateType.PAUSED)
            return;
        int id = v.getId();
        if (id == R.id.pause) {
            onPauseClicked();
        } else if (state == GameStateType.WAITING_THREE_SECONDS ||
                state == GameStateType.WAITING_HEART_LOST_BY_TIME) {
            return;
        } else if (id == R.id.slow_motion_container) {
            onSlowMotionAbilityClicked();
        } else if (id == R.id.golden_square_container) {
            onGoldenSquareAbilityClicked();
        } else if (id == R.id.extra_time_container) {
            onExtraTimeAbilityClicked();
        }
    }


    /**
     * Board taps are ignored during the resume count, the heart-lost wait, ad display and after
     * the finish, so only a live board counts.
     */
    @Override
    public void onGameButtonClicked(GameButton gameButton) {
        if (state == GameStateType.WAITING_THREE_SECONDS
                || state == GameStateType.WAITING_HEART_LOST_BY_TIME
                || state == GameStateType.WAITING_AD_SHOWING
                || state == GameStateType.FINISHED)
            return;
        switch (gameButton.getType()) {
            case RED:
                onRedClicked();
                break;
            case AD:
                onAdClicked();
                break;
            case HEART:
                onHeartClicked(gameButton);
                break;
            case PLUS_TIME:
                onPlusTimeClicked(gameButton);
                break;
            case COIN:
                onCoinClicked(gameButton);
                break;
        }
    }

    /**
     * Taking the extra heart cancels the pending finishGame, adds time and resets the countdown.
     * When a rewarded ad is loaded, play resumes only if it was rewarded, and otherwise the game
     * finishes with the original finish type. With no ad loaded, play resumes without one.
     */
    @Override
    public void onExtraHeartTaken(ProgressHeartGameButton gameButton) {
        gameResult.setPlusHeartTaken(true);
        gamePanel.removeView(gameButton);
        gamePanel.resetGameButtonsAlpha();
        addTimeInLost();
        appCountDownTimer.setMillisInFuture(gameState.isSlowMotionAbilityEnabled() ? currentTime * 2 : currentTime);
        appCountDownTimer.reset();
        cancelTimer(GameConstants.GAME_OVER_TIMER_ID);
        if (mRewardedVideoAd.isLoaded()) {
            state = GameStateType.WAITING_AD_SHOWING;
            mRewardedVideoAd.setRewardedVideoAdListener(new ExtraHeartAdListener() {
                @Override
                public void onAdClosed(boolean rewarded) {
                    if (rewarded)
                        startThreeSecondsTimerAndResume();
                    else
                        finishGame(gameButton.getFinishType());
                }
            });
            mRewardedVideoAd.show();
        } else
            startThreeSecondsTimerAndResume();

    }


    /**
     * onHeartEarned runs first because the new hearts value picks which slot the heart flies to.
     * The click is recorded before onSquareClicked replaces the squares map, because
     * updateClickEvents looks the square up there.
     */
    private void onHeartClicked(GameButton gameButton) {
        GameUtils.makeSound(getContext(), R.raw.sound_heart);
        GameUtils.makeVibrate(getContext(), getInteger(R.integer.heart_clicked_vibrate));
        onHeartEarned();
        long elapsedMillis = appCountDownTimer.getMillisFromStart();
        updateClickEvents(GameConstants.HEART_ID, elapsedMillis);
        updateCombo(elapsedMillis);
        gameButton.setVisibility(View.GONE);
        gameButton.setRemoveOnClick(true);
        onSquareClicked();


        int[] coords = new int[2];
        if (hearts == 1)
            heart1.getLocationInWindow(coords);
        else if (hearts == 2)
            heart2.getLocationInWindow(coords);
        else if (hearts == 3)
            heart3.getLocationInWindow(coords);
        int targetLeft = coords[0];
        int targetTop = coords[1];


        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) gameButton.getLayoutParams();

        int size = getInteger(R.integer.heart_square_size);

        // Margins inside the panel are moved down by the clicks view height to place the copy in
        // container coordinates. Right and bottom fill the rest of the container.
        final int left = params.leftMargin;
        final int top = params.topMargin + clicks.getHeight();
        int right = container.getWidth() - (left + size);
        int bottom = container.getHeight() - (top + size);

        final int padding = getInteger(R.integer.heart_square_padding);

        // The scale is worked out against the drawn area inside the padding. Example: size 120
        // with padding 20 gives 80, so a 48-pixel slot scales to 0.6.
        final float innerSize = size - padding * 2f;


        final GameButton heartButton = new GameButton(getContext(), SquareType.HEART);
        heartButton.setRemoveOnClick(false);
        heartButton.setEnabled(false);
        container.addView(heartButton);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(size, size);

        lp.setMargins(left, top, right, bottom);
        heartButton.setLayoutParams(lp);

        gamePanel.setGameButtonAttributes(heartButton, R.drawable.ic_heart, false, padding);


        AppAnimator heartAnimator = AppAnimator
                .create()
                .addTranslationX(heartButton, targetLeft - left)
                .addTranslationY(heartButton, targetTop - top)
                .addScaleX(heartButton, heart1.getWidth() / innerSize)
                .addScaleY(heartButton, heart1.getHeight() / innerSize)
                .withDuration(gameState.isSlowMotionAbilityEnabled() ? 1000 : 500)
                .withInterpolator(new DecelerateInterpolator())
                .addListener(new CancelableAnimatorListener() {
                    @Override
                    public void onAnimationFinish(Animator animation) {
                        container.removeView(heartButton);
                        updateHeartsView();
                    }
                });
        gameAnimatorHelper.put(GameConstants.HEART_ANIMATOR_ID, heartAnimator.start());
    }


    /**
     * The board stays as it is, since onSquareClicked is not called, the countdown keeps running
     * and no click event is recorded. A draw from 0–9 gives 10 coins on 0 (10%), 5 on 1 or 2 (20%)
     * and 2 otherwise (70%).
     */
    private void onCoinClicked(GameButton gameButton) {
        GameUtils.makeSound(getContext(), R.raw.sound_coin);
        GameUtils.makeVibrate(getContext(), getInteger(R.integer.coin_clicked_vibrate));

        int coinsEarned = 2;
        int draw = random.nextInt(10);

        if (draw == 0)
            coinsEarned = 10;
        else if (draw == 1 || draw == 2)
            coinsEarned = 5;

        int[] coords = new int[2];
        coinIcon.getLocationInWindow(coords);
        int targetLeft = coords[0];
        int targetTop = coords[1];


        final int padding = getInteger(R.integer.coin_square_padding);
        final TextView value = new TextView(getContext());
        value.setText("+" + coinsEarned);
        value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        value.setTextColor(GameUtils.getTextColorByType(gameState.getGameButtonType()));
        value.setPadding(padding, padding, padding, padding);

        gamePanel.setViewPosAndSize(value, coinSquare);

        gamePanel.addView(value);
        gamePanel.removeView(gameButton);


        YoYo.with(new FadeOutUpAnimation())
                .duration(gameState.isSlowMotionAbilityEnabled() ? 2000 : 1000)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        gamePanel.removeView(value);
                    }
                })
                .playOn(value);
        // The coin's position is read before coinSquare is cleared at the end of this method.
        int size = coinSquare.getSize();

        final int left = coinSquare.getLeft();
        final int top = coinSquare.getTop() + clicks.getHeight();
        int right = container.getWidth() - (left + size);
        int bottom = container.getHeight() - (top + size);

        final float innerSize = size - padding * 2f;


        // One flying copy per coin earned, each starting 50 ms after the last. Example: 5 coins
        // start at 0, 50, 100, 150 and 200 ms. Each landing adds one to the shown total, so it
        // reaches the full amount when the last coin lands. Each animator gets its own id in the
        // helper.
        for (int i = 0; i < coinsEarned; i++) {


            final GameButton coinButton = new GameButton(getContext(), SquareType.COIN);
            coinButton.setAlpha(0f);
            coinButton.setRemoveOnClick(false);
            coinButton.setEnabled(false);
            container.addView(coinButton);
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(size, size);
            lp.setMargins(left, top, right, bottom);
            coinButton.setLayoutParams(lp);
            gamePanel.setGameButtonAttributes(coinButton, R.drawable.ic_coin, false, padding);


            AppAnimator coinAnimator = AppAnimator
                    .create()
                    .addTranslationX(coinButton, targetLeft - left - coinIcon.getWidth())
                    .addTranslationY(coinButton, targetTop - top - coinIcon.getHeight())
                    .addScaleX(coinButton, coinIcon.getWidth() / innerSize)
                    .addScaleY(coinButton, coinIcon.getHeight() / innerSize)
                    .addAlpha(coinButton, 0.2f, 0.5f, 1, 1, 1, 1, 1)
                    .withDuration(gameState.isSlowMotionAbilityEnabled() ? 1000 : 500)
                    .withStartDelay(i * 50)
                    .withInterpolator(new DecelerateInterpolator())
                    .addListener(new CancelableAnimatorListener() {
                        @Override
                        public void onAnimationFinish(Animator animation) {
                            container.removeView(coinButton);
                            YoYo.with(Techniques.Tada)
                                    .duration(100)
                                    .interpolate(new AccelerateDecelerateInterpolator())
                                    .playOn(coins);
                            coinCount++;
                            coins.setText(NumberFormat.getInstance().format(coinCount));
                        }
                    });
            gameAnimatorHelper.put(GameConstants.COIN_TAKEN_STARTING_ANIMATOR_ID + i, coinAnimator.start());
        }

        container.bringChildToFront(gamePanel);
        gameResult.addCoins(coinsEarned);
        // The cache gets the full amount at once, and currentCoinCount is set to match so the
        // coins observer sees no difference to add again.
        currentCoinCount = Facade.getInstance().cache().getCoins(getContext()) + coinsEarned;
        Facade.getInstance().cache().setCoins(getContext(), currentCoinCount);
        coinSquare = null;
    }

    /**
     * Time is added before onSquareClicked so the new board's countdown already includes it. The
     * tapped button stays disabled while its animation plays and is hidden when the animation
     * ends.
     */
    private void onPlusTimeClicked(GameButton gameButton) {
        GameUtils.makeSound(getContext(), R.raw.sound_plus_time);
        GameUtils.makeVibrate(getContext(), getInteger(R.integer.plus_time_clicked_vibrate));
        onPlusTimeEarned();
        long elapsedMillis = appCountDownTimer.getMillisFromStart();
        updateClickEvents(GameConstants.PLUS_TIME_ID, elapsedMillis);
        updateCombo(elapsedMillis);
        gameButton.setRemoveOnClick(false);
        gameButton.setEnabled(false);

        onSquareClicked();

        int animationDuration = getInteger(R.integer.plus_time_animation_duration);
        gameButton.startAnimation(new PlusTimeAnimation(gameState.isSlowMotionAbilityEnabled() ?
                animationDuration * 2 : animationDuration,
                getInteger(R.integer.plus_time_animation_y_delta_value),
                new PlusTimeAnimation.PlusTimeAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        gameButton.setVisibility(View.GONE);
                        gameButton.setRemoveOnClick(true);
                    }
                }));

    }


    /**
     * Tapping an ad square stops the countdown, closes the play-time interval and clears the timer
     * labels. A loaded interstitial is shown and the result is handled when it closes. Otherwise
     * the result is handled at once.
     */
    private void onAdClicked() {
        GameUtils.makeVibrate(getContext(), getInteger(R.integer.lost_game_vibrate));
        appCountDownTimer.cancel();
        updateGameTime();
        if (gameState.isSlowMotionAbilityEnabled() && timers.get(GameConstants.SLOW_MOTION_TIMER_ID) != null)
            timers.get(GameConstants.SLOW_MOTION_TIMER_ID).cancel();
        timerPanel.removeAllViews();
        if (mInterstitialAd.isLoaded()) {
            state = GameStateType.WAITING_AD_SHOWING;
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    GameFragment.this.onAdClosed();
                }
            });
            mInterstitialAd.show();
        } else
            onAdClosed();
    }

    /**
     * A heart in hand absorbs the penalty and play resumes after the count. Without one, the game
     * ends as AD_CLICKED.
     */
    private void onAdClosed() {
        if (!gameResult.isPlusHeartTaken())
            loadInterstitialAd();
        if (hearts > 0) {
            onHeartLost();
            startThreeSecondsTimerAndResume();
        } else
            onGameOver(FinishType.AD_CLICKED);
    }

    /**
     * Each red tap cuts the countdown by 0.85% and the cast truncates. Example: 2000 becomes 1983,
     * and after 100 red taps about 43% of the starting time is left. A plus-time or heart square
     * still on the board counts as missed, so these checks must run before onSquareClicked
     * rebuilds the squares.
     */
    private void onRedClicked() {
        GameUtils.makeSound(getContext(), R.raw.sound_red);
        currentTime = (long) (currentTime * 0.9915);
        long elapsedMillis = appCountDownTimer.getMillisFromStart();
        updateClickEvents(GameConstants.RED_ID, elapsedMillis);
        updateCombo(elapsedMillis);
        if (squares.get(GameConstants.PLUS_TIME_ID) != null)
            gameResult.addMissedPlusTime();
        else if (squares.get(GameConstants.HEART_ID) != null) {
            gameResult.addMissedHeart();
            removeHeartView(true);
        }
        onSquareClicked();


        // The golden square lasts for the 10 red taps set when it is activated. At zero it is
        // removed and the ability buttons are refreshed.
        if (gameState.getGoldenSquare() != null) {
            gameState.setGoldenSquareClicks(gameState.getGoldenSquareClicks() - 1);

            if (gameState.getGoldenSquareClicks() == 0) {
                timerPanel.removeView(goldenSquareClicks);
                container.removeView(goldenSquare);
                gameState.setGoldenSquare(null);
                updateAbilityViews();
            } else
                goldenSquareClicks.setText(String.valueOf(gameState.getGoldenSquareClicks()));

        }
    }


    /**
     * Each waiting state is unwound: the faded buttons come back from the heart-lost wait, and the
     * resume count is cancelled, which removes its label. The slow-motion timer is cancelled here
     * and resumed later. The timer panel is cleared, and startThreeSecondsTimerAndResume puts the
     * labels back.
     */
    private void onPauseClicked() {
        if (state == GameStateType.WAITING_HEART_LOST_BY_TIME)
            gamePanel.resetGameButtonsAlpha();
        else if (state == GameStateType.WAITING_THREE_SECONDS)
            cancelTimer(GameConstants.THREE_SECONDS_TIMER_ID);
        if (gameState.isSlowMotionAbilityEnabled() && timers.get(GameConstants.SLOW_MOTION_TIMER_ID) != null)
            timers.get(GameConstants.SLOW_MOTION_TIMER_ID).cancel();
        state = GameStateType.PAUSED;
        appCountDownTimer.cancel();
        updateGameTime();
        timerPanel.removeAllViews();
        PauseGameDialog pauseGameDialog = new PauseGameDialog(getContext());
        pauseGameDialog.setSound(Facade.getInstance().cache().getSound(getContext()));
        pauseGameDialog.setVibrate(Facade.getInstance().cache().getVibrate(getContext()));
        pauseGameDialog.setListener(this);
        pauseGameDialog.show();
    }

    /**
     * Adds the time since the last stop date to the played time, then clears the date so a second
     * call before the next resume adds nothing. Example: onAdClicked followed by onGameOver counts
     * the interval once. 12,500 ms since the reset adds 12500.
     */
    private void updateGameTime() {
        if (gameResult.getLastStopDate() == null)
            return;
        int timePlayed = (int) (new Date().getTime() - gameResult.getLastStopDate().getTime());
        gameResult.addGameTime(timePlayed);
        gameResult.setLastStopDate(null);
    }

    /**
     * The distance to the previous tapped square is added only when both squares exist, so the
     * first tap records 0. A key with no matching square still replaces the last square clicked
     * with null.
     */
    private void updateClickEvents(int key, long elapsedMillis) {
        Square currentSquare = squares.get(key);
        float distance = 0;
        if (currentSquare != null && gameState.getLastSquareClicked() != null) {
            distance = currentSquare.distance(gameState.getLastSquareClicked());
            gameResult.addDistance(distance);
        }
        gameState.setLastSquareClicked(currentSquare);
        if (key == GameConstants.RED_ID)
            gameResult.addRedClick(elapsedMillis, distance);
        else if (key == GameConstants.PLUS_TIME_ID)
            gameResult.addPlusTimeClick(elapsedMillis, distance);
        else if (key == GameConstants.HEART_ID)
            gameResult.addHeartClick(elapsedMillis, distance);

    }

    /**
     * elapsedMillis is the time spent on this board, since the countdown restarts on every new
     * board. A tap under 500 ms lengthens the streak. A slower tap folds the streak into the best
     * and starts over. Example: a streak of 7 ending with a best of 5 records 7.
     */
    private void updateCombo(long elapsedMillis) {
        if (gameState.isComboMode())
            gameResult.addComboClick();

        if (elapsedMillis < 500) {
            gameState.addComboClick();
        } else {
            gameResult.setSequenceComboClicks(Math.max(gameResult.getSequenceComboClicks(),
                    gameState.getSequenceComboCounter()));
            gameState.resetComboCounter();
        }

    }

    /**
     * The enabled flag is set before startOrRestartGameTimer so the restart already uses the
     * doubled length. The cached count is lowered by one and sent to the cloud only for a
     * logged-in user.
     */
    private void onSlowMotionAbilityClicked() {
        gameState.setSlowMotionAbilityEnabled(true);
        gamePanel.setSlowMotionEnabled(true);
        gameAnimatorHelper.setSlowMotionEnabled(true);
        gamePanel.setSyneNorGameButtonsAlpha(1);
        startOrRestartGameTimer();
        startOrResumeSlowMotionAbility();
        gameResult.setSlowMotionAbility(true);
        int slowMotion = Facade.getInstance().cache().getSlowMotionAbilityCount(getContext());
        Facade.getInstance().cache().setSlowMotionAbilityCount(getContext(), slowMotion - 1);
        updateAbilityViews();
        if (AppLoginManager.isUserLoggedIn())
            Facade.getInstance().cloud().updateSlowMotionCount(getUserId(),
                    Facade.getInstance().cache().getSlowMotionAbilityCount(getContext()));

    }

    /**
     * A new label is made on every start or resume because timerPanel.removeAllViews detaches the
     * old one. The timer's listener reads the slowMotionTime field, so it always updates the
     * newest label. The 10-second timer is created once. After that it is resumed, until it
     * finishes and writes null back.
     */
    private void startOrResumeSlowMotionAbility() {
        slowMotionTime = new TextView(getContext());
        slowMotionTime.setTextSize(60);
        slowMotionTime.setTextColor(getColor(R.color.color_game_slow_motion_clicks));
        slowMotionTime.setAlpha(0.5f);
        ViewGroup.LayoutParams layoutParams = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timerPanel.addView(slowMotionTime, layoutParams);
        AppAnimator.create()
                .addAlpha(slowMotionTime, 0.0f, 0.5f)
                .withDuration(500)
                .start();
        AppCountDownTimer timer = timers.get(GameConstants.SLOW_MOTION_TIMER_ID);
        if (timer == null) {
            timers.put(GameConstants.SLOW_MOTION_TIMER_ID, new AppCountDownTimer(100, new AppCountDownTimer.TimerListener() {
                @Override
                public void onTick(long millisUntilFinished, float progress) {
                    // One decimal place. Example: 7340 ms left shows "7.3".
                    DecimalFormat df = new
                            DecimalFormat("#.#");
                    slowMotionTime.setText(df.format(millisUntilFinished / 1000f));
                }

                @Override
                public void onFinish() {
                    gameState.setSlowMotionAbilityEnabled(false);
                    gamePanel.setSlowMotionEnabled(false);
                    gameAnimatorHelper.setSlowMotionEnabled(false);
                    timerPanel.removeView(slowMotionTime);
                    timers.put(GameConstants.SLOW_MOTION_TIMER_ID, null);
                    updateAbilityViews();
                }

                // Cancelling only removes the label. Slow motion stays enabled so a later resume
                // continues from the time left.
                @Override
                public void onCancel() {
                    timerPanel.removeView(slowMotionTime);
                }
            }).startOrRestart(10000));
        } else
            timer.resume();

    }

    /**
     * Sets WAITING_THREE_SECONDS so taps are ignored while the count shows. Each tick plays a 750
     * ms pop-in, waits 150 ms and fades over 100 ms, so each number fills its second. Only
     * onFinish calls the listener, and a cancelled count just removes its label.
     */
    private void startThreeSecondsTimer(ThreeSecondsListener threeSecondsListener) {
        final TextView threeSecondsText = new TextView(getContext());
        threeSecondsText.setTextSize(60);
        threeSecondsText.setTextColor(GameUtils.getTextColorByType(gameState.getGameButtonType()));
        ViewGroup.LayoutParams layoutParams = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timerPanel.addView(threeSecondsText, layoutParams);
        state = GameStateType.WAITING_THREE_SECONDS;
        timers.put(GameConstants.THREE_SECONDS_TIMER_ID, new AppCountDownSecondsTimer(3, new AppCountDownSecondsTimer.SecondsTimerListener() {
            @Override
            public void onTick(long seconds) {
                threeSecondsText.setText(String.valueOf(seconds));
                AppAnimator.create()
                        .addScale(threeSecondsText, 0.45f, 1.0f)
                        .addAlpha(threeSecondsText, 0.0f, 0.75f)
                        .withDuration(750)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                AppAnimator.create().addAlpha(threeSecondsText, 0.75f, 0.0f)
                                        .withStartDelay(150)
                                        .withDuration(100)
                                        .start();
                            }
                        })
                        .start();
            }

            @Override
            public void onFinish() {
                timers.put(GameConstants.THREE_SECONDS_TIMER_ID, null);
                timerPanel.removeView(threeSecondsText);
                threeSecondsListener.onFinish();
            }

            @Override
            public void onCancel() {
                timerPanel.removeView(threeSecondsText);
            }
        }).start());
    }

    /**
     * Lasts 10 red taps. The square is 1/1.5 of the container width (for example 1080 gives 720),
     * and random positions are tried until one contains the current red square. The margins move
     * it below the clicks view and above the abilities panel, and gamePanel is brought back in
     * front of it.
     */
    private void onGoldenSquareAbilityClicked() {
        gamePanel.setSyneNorGameButtonsAlpha(1);
        startOrRestartGameTimer();
        gameState.setGoldenSquareClicks(10);
        addGoldenSquareClicksView();
        goldenSquare = new ImageView(getContext());
        goldenSquare.setImageDrawable(getDrawable(R.drawable.ic_game_golden_square));
        int size = (int) (container.getWidth() / 1.5f);
        SquareBuilder squareBuilder = new
                SquareBuilder(gameWidth,
                gameHeight);
        // the golden square has to cover the current red square
        Square goldenSquarePos = squareBuilder.generateSquare(size);
        while (!goldenSquarePos.contains(squares.get(GameConstants.RED_ID)))
            goldenSquarePos = squareBuilder.generateSquare(size);
        int left = goldenSquarePos.getLeft();
        int top = goldenSquarePos.getTop();
        int right = gameWidth -
                (left + size);
        int bottom = gameHeight -
                (top + size);
        RelativeLayout.LayoutParams lp = new
                RelativeLayout.LayoutParams(size, size);
        lp.setMargins(left,
                top + clicks.getHeight(), right, bottom + abilitiesPanel.getHeight());
        goldenSquare.setLayoutParams(lp);
        container.addView(goldenSquare);
        container.bringChildToFront(gamePanel);
        gameState.setGoldenSquare(goldenSquarePos);
        gameResult.setGoldenSquareAbility(true);
        int goldenSquare =
                Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext());
        Facade.getInstance().cache().setGoldenSquareAbilityCount(getContext(), goldenSquare - 1);
        updateAbilityViews();
        if (AppLoginManager.isUserLoggedIn())
            Facade.getInstance().cloud().updateGoldenSquareCount(getUserId(),
                    Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext()));

    }

    /**
     * A new label is made each time because pause and ad clicks clear the timer panel. The field
     * points at the newest one, which onRedClicked updates and removes.
     */
    private void addGoldenSquareClicksView() {
        goldenSquareClicks = new TextView(getContext());
        goldenSquareClicks.setTextSize(60);
        goldenSquareClicks.setTextColor(getColor(R.color.color_game_golden_square_clicks));
        goldenSquareClicks.setAlpha(0.5f);
        goldenSquareClicks.setText(String.valueOf(gameState.getGoldenSquareClicks()));

        ViewGroup.LayoutParams layoutParams = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timerPanel.addView(goldenSquareClicks, layoutParams);
        AppAnimator.create()
                .addAlpha(goldenSquareClicks, 0.0f, 0.5f)
                .withDuration(500)
                .start();
    }

    /**
     * The enabled flag changes the plus-time odds in shouldCreatePlusTimeButton and the time added
     * in onPlusTimeEarned, and it stays set for the rest of the game.
     */
    private void onExtraTimeAbilityClicked() {
        gamePanel.setSyneNorGameButtonsAlpha(1);
        startOrRestartGameTimer();
        gameState.setExtraTimeAbilityEnabled(true);
        gameResult.setExtraTimeAbility(true);
        int extraAbility = Facade.getInstance().cache().getExtraTimeAbilityCount(getContext());
        Facade.getInstance().cache().setExtraTimeAbilityCount(getContext(), extraAbility - 1);
        updateAbilityViews();
        if (AppLoginManager.isUserLoggedIn())
            Facade.getInstance().cloud().updateExtraTimeCount(getUserId(),
                    Facade.getInstance().cache().getExtraTimeAbilityCount(getContext()));

    }


    @Override
    public void onResumeClicked(PauseGameDialog pauseGameDialog) {
        pauseGameDialog.dismiss();
        startThreeSecondsTimerAndResume();
    }

    /**
     * When the count ends, the game is RUNNING again: the countdown resumes, a new play-time
     * interval starts, and the labels cleared by the pause are put back for slow motion, the
     * golden square and combo.
     */
    private void startThreeSecondsTimerAndResume() {
        startThreeSecondsTimer(new ThreeSecondsListener() {
            @Override
            public void onFinish() {
                state = GameStateType.RUNNING;
                appCountDownTimer.resume();
                gameResult.resetLastStopDate();
                if (gameState.isSlowMotionAbilityEnabled())
                    startOrResumeSlowMotionAbility();
                if (gameState.getGoldenSquare() != null)
                    addGoldenSquareClicksView();
                if (gameState.isComboMode())
                    addComboView();

            }
        });
    }

    /**
     * Restart and menu are passed on to the view model, and the background goes back to STARS.
     */
    @Override
    public void onRestartClicked(PauseGameDialog pauseGameDialog) {
        pauseGameDialog.dismiss();
        mViewModel.setGameClicked();
        mViewModel.setBackgroundChanged(GameButtonType.STARS);
    }

    @Override
    public void onMenuClicked(PauseGameDialog pauseGameDialog) {
        pauseGameDialog.dismiss();
        mViewModel.setHomeClicked();
        mViewModel.setBackgroundChanged(GameButtonType.STARS);
        // Coins go to the cloud only for a logged-in user who earned coins in this game.
        if (AppLoginManager.isUserLoggedIn() && gameResult.getCoins() != 0)
            Facade.getInstance().cloud().updateCoins(Facade.getInstance().cache().getUserId(getContext()),
                    Facade.getInstance().cache().getCoins(getContext()));
    }

    @Override
    public void onSoundClicked(PauseGameDialog pauseGameDialog) {
        // Flips the cached setting and updates the dialog, then plays a sound as feedback.
        boolean sound = !Facade.getInstance().cache().getSound(getContext());
        Facade.getInstance().cache().setSound(getContext(), sound);
        pauseGameDialog.setSound(sound);
        GameUtils.makeSound(getContext(), R.raw.sound_red);
    }

    @Override
    public void onVibrateClicked(PauseGameDialog pauseGameDialog) {
        // Flips the cached setting and updates the dialog, then vibrates as feedback.
        boolean vibrate = !Facade.getInstance().cache().getVibrate(getContext());
        Facade.getInstance().cache().setVibrate(getContext(), vibrate);
        pauseGameDialog.setVibrate(vibrate);
        GameUtils.makeVibrate(getContext(), getInteger(R.integer.vibrate_clicked_vibrate));
    }


}
