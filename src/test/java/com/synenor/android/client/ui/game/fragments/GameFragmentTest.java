/*
 * Games played through GameFragment in a bare AppCompatActivity, with its results collected from
 * the activity-scoped GameViewModel into results. openGame() replaces the content with a new
 * fragment and polls, in clock steps and short real sleeps, until a red square shows or the
 * offline dialog appears. tap() clicks a square and runs one 20 ms frame; idle() moves the clock
 * in 10 ms steps so timers started on the way also run. The waits follow the game's timing seen in
 * these tests: a turn of about 2000 to 2150 ms, then a 3000 ms countdown or extra-heart offer,
 * plus a small margin.
 */
package com.synenor.android.client.ui.game.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.game.components.GameButton;
import com.synenor.android.client.ui.game.components.ProgressHeartGameButton;
import com.synenor.android.client.ui.game.dialogs.OfflineDialog;
import com.synenor.android.client.ui.game.dialogs.PauseGameDialog;
import com.synenor.android.client.ui.game.items.GamePanel;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.CacheFacade;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.database.entities.FinishType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A game played through GameFragment, hosted in an activity the way MainActivity opens it on a
 * game click, with the squares tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameFragmentTest {

    private Context context;
    private CacheFacade cache;
    private AppCompatActivity activity;
    /**
     * Every GameResult the fragment reports in a test, in order; an empty list means the game has
     * not ended.
     */
    private List<GameResult> results;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Tests.reset(context);
        // The sounds play as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Frames (layout, animations) come only as the clock is moved on, so the game's clock is
        // the test's.
        ShadowChoreographer.setPaused(true);
        cache = Facade.getInstance().cache();
        // The activity exists before the view model is looked up, and the tests rely on the
        // fragment reporting through this same activity-scoped instance.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        results = new ArrayList<>();
        new ViewModelProvider(activity).get(GameViewModel.class).getGameFinished()
                .observeForever(results::add);
    }

    @Test
    public void redTapsCountClicksAndTheTurnTimerEndsTheGameAsTimeOver() {
        startGame();
        for (int i = 0; i < 5; i++) {
            assertSquaresInsideThePanel();
            tap(square(SquareType.RED));
            idle(600);
        }
        // Taps 600 ms apart each add one; five of them bring the count to 6, the same value the
        // result reports.
        assertEquals("6", clicks().getText().toString());

        idle(2000 + 3000 + 100); // the turn, then the extra-heart offer
        assertEquals(1, results.size());
        GameResult result = results.get(0);
        assertEquals(FinishType.TIME_OVER, result.getFinishType());
        assertEquals(6, result.getClickCount());
        assertTrue(result.isInternetConnected());
    }

    @Test
    public void tapsWithinHalfASecondOfTheTurnCountDoubleFromTheFourthOn() {
        startGame();
        for (int i = 0; i < 5; i++)
            tap(square(SquareType.RED));
        // With single taps adding one, as above, five quick taps show 2, 3, 4, then 6 and 8: the
        // fourth and fifth count twice.
        assertEquals("8", clicks().getText().toString());
    }

    @Test
    public void plusTimeAndCoinSquaresCountAndPay() {
        int coins = cache.getCoins(context);
        startGame();
        // They show up on some turns: red is tapped until each has shown up and been tapped.
        boolean plusTime = false;
        boolean coin = false;
        // 600 taps of 20 ms each give both squares time to show up; plus time is tried first in
        // each round, and the checked flags stop a square being tapped twice.
        for (int i = 0; i < 600 && !(plusTime && coin); i++) {
            if (!plusTime && squareOrNull(SquareType.PLUS_TIME) != null) {
                tap(square(SquareType.PLUS_TIME));
                plusTime = true;
            } else if (!coin && squareOrNull(SquareType.COIN) != null) {
                tap(square(SquareType.COIN));
                coin = true;
            } else {
                tap(square(SquareType.RED));
            }
        }
        assertTrue(plusTime && coin);

        idle(2150 + 3000 + 100);
        assertEquals(1, results.size());
        GameResult result = results.get(0);
        assertEquals(1, result.getPlusTimeClicks());
        // A coin square pays 2, 5 or 10.
        assertTrue(result.getCoins() == 2 || result.getCoins() == 5 || result.getCoins() == 10);
        // The coins of the squares, and one for each ten clicks at the end.
        assertEquals(coins + result.getCoins() + result.getClickCount() / 10, cache.getCoins(context));
    }

    @Test
    public void adTapEndsTheGameAsAdClicked() {
        startGame();
        tap(square(SquareType.RED));
        // The ad square ends the game after a 3000 ms wait; the red tap before it makes the count
        // 2.
        tap(square(SquareType.AD));
        idle(3000 + 100);

        assertEquals(1, results.size());
        assertEquals(FinishType.AD_CLICKED, results.get(0).getFinishType());
        assertEquals(2, results.get(0).getClickCount());
    }

    @Test
    public void aHeartInHandIsSpentOnAnAdTapOrOnTheTurnRunningOutAndPlayGoesOn() {
        startGame();
        // Heart squares show up only after enough clicks, on some turns: red is tapped, and each
        // heart taken, until two are in hand.
        int hearts = 0;
        // Up to 1000 taps, each 20 ms apart, until two hearts are taken; a heart is always taken
        // before red when one shows.
        for (int i = 0; i < 1000 && hearts < 2; i++) {
            if (squareOrNull(SquareType.HEART) != null) {
                tap(square(SquareType.HEART));
                hearts++;
            } else {
                tap(square(SquareType.RED));
            }
        }
        assertEquals(2, hearts);

        tap(square(SquareType.AD));
        // The ad tap spends the first heart; play resumes after the countdown, when a red tap
        // counts again.
        tapRedUntilItCounts(); // after the ad and the three-second countdown
        // The turn runs out, and the second heart is spent instead of ending the game.
        idle(2150 + 50);
        tapRedUntilItCounts(); // after the blinking and the countdown
        assertTrue(results.isEmpty());

        // Both hearts are spent: the turn running out now ends the game.
        idle(2150 + 3000 + 100);
        assertEquals(1, results.size());
        assertEquals(FinishType.TIME_OVER, results.get(0).getFinishType());
        // Both heart squares taken are counted in the result.
        assertEquals(2, results.get(0).getHeartClicks());
    }

    @Test
    public void extraHeartAfterALossIsOfferedOnceAndResumesPlay() {
        startGame();
        // With no taps the turn runs out after 2000 ms, and the offer appears as a
        // ProgressHeartGameButton in the panel.
        idle(2000 + 100);
        ProgressHeartGameButton extraHeart = extraHeart();
        assertNotNull(extraHeart);
        assertTrue(extraHeart.performClick());
        idle(3000 + 100); // the rewarded ad, then the three-second countdown
        assertTrue(results.isEmpty());
        tap(square(SquareType.RED));
        // A single tap after resuming shows 2, as in the other tests.
        assertEquals("2", clicks().getText().toString());

        idle(2150 + 100);
        // When the turn runs out again no second offer is made, and after the 3000 ms the game
        // ends.
        assertNull(extraHeart());
        idle(3000);
        assertEquals(1, results.size());
        assertEquals(FinishType.TIME_OVER, results.get(0).getFinishType());
        assertTrue(results.get(0).isPlusHeartTaken());
    }

    @Test
    public void pauseStopsTheClockAndItsDialogResumesRestartsAndSwitchesSound() {
        List<Boolean> restarts = new ArrayList<>();
        new ViewModelProvider(activity).get(GameViewModel.class).getGameClicked()
                .observeForever(restarts::add);
        startGame();
        activity.findViewById(R.id.pause).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PauseGameDialog);
        // 10 s with the dialog open, far more than a turn, and still no result: the clock is
        // stopped while paused.
        idle(10000);
        assertTrue(results.isEmpty());

        dialog.findViewById(R.id.sound).performClick();
        // Assumes sound starts on after reset; the toggle turns it off.
        assertFalse(cache.getSound(context));
        dialog.findViewById(R.id.resume).performClick();
        assertFalse(dialog.isShowing());
        // Resuming runs the 3000 ms countdown before taps count.
        idle(3000 + 100);
        tap(square(SquareType.RED));
        assertEquals("2", clicks().getText().toString());

        activity.findViewById(R.id.pause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.restart).performClick();
        // Restart reports through getGameClicked once and does not post a finished result.
        assertEquals(1, restarts.size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void abilitiesSpendTheirCounts() {
        cache.setSlowMotionAbilityCount(context, 2);
        cache.setGoldenSquareAbilityCount(context, 1);
        cache.setExtraTimeAbilityCount(context, 3);
        startGame();

        activity.findViewById(R.id.slow_motion_container).performClick();
        activity.findViewById(R.id.golden_square_container).performClick();
        activity.findViewById(R.id.extra_time_container).performClick();

        // Each ability spends one use: 2, 1 and 3 become 1, 0 and 2.
        assertEquals(1, cache.getSlowMotionAbilityCount(context));
        assertEquals(0, cache.getGoldenSquareAbilityCount(context));
        assertEquals(2, cache.getExtraTimeAbilityCount(context));
        assertEquals("1", ((TextView) activity.findViewById(R.id.slow_motion_count)).getText().toString());
        // One use a game: the buttons are off until the next game.
        assertFalse(activity.findViewById(R.id.slow_motion_container).isEnabled());
        assertFalse(activity.findViewById(R.id.golden_square_container).isEnabled());
        assertFalse(activity.findViewById(R.id.extra_time_container).isEnabled());
    }

    @Test
    public void offlineStartShowsTheNoticeOnceAndTheGameStartsWhenItIsDismissed() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the fragment take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);

        openGame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OfflineDialog);
        assertTrue(dialog.isShowing());
        // While the notice shows, the game has not started, so no red square exists.
        assertNull(squareOrNull(SquareType.RED));

        dialog.findViewById(R.id.enter).findViewById(R.id.btn_image).performClick();
        idle(20);
        assertFalse(dialog.isShowing());
        assertNotNull(squareOrNull(SquareType.RED));

        // Offline there is no extra-heart offer; the next offline game starts at once.
        idle(2000 + 3000 + 100);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isInternetConnected());
        openGame();
        // The second offline game shows no new notice: the latest dialog is still the first one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNotNull(squareOrNull(SquareType.RED));
    }

    private void startGame() {
        openGame();
        // Fails here if the game did not start within the polling limit.
        assertNotNull(squareOrNull(SquareType.RED));
    }

    /** Replaces the screen with a new GameFragment, as MainActivity does on a game click. */
    private void openGame() {
        // commitNow adds the fragment at once, so the panel exists for squareOrNull in the loop
        // below.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, GameFragment.newInstance())
                .commitNow();
        // The game starts once the panel is laid out and the totals are loaded in the background.
        for (int i = 0; i < 300 && squareOrNull(SquareType.RED) == null
                && !(ShadowDialog.getLatestDialog() instanceof OfflineDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            // Each round moves the clock 16 ms for layout and sleeps 10 ms of real time so
            // background loading, which does not follow the looper clock, can finish; 300 rounds
            // bound the wait.
            idle(16);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more frame after the start, so the first squares are placed.
        idle(20);
    }

    /** Taps red as a user would while a countdown runs, until a tap counts. */
    private void tapRedUntilItCounts() {
        int clicks = clickCount();
        // Each try takes 100 ms of game clock (a 20 ms tap frame plus 80 ms), so up to 10 s covers
        // any countdown.
        for (int i = 0; i < 100 && clickCount() == clicks; i++) {
            tap(square(SquareType.RED));
            idle(80);
        }
        assertTrue(clickCount() > clicks);
    }

    private void assertSquaresInsideThePanel() {
        GamePanel panel = activity.findViewById(R.id.game_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            RelativeLayout.LayoutParams square = (RelativeLayout.LayoutParams) panel.getChildAt(i).getLayoutParams();
            // Each square's margins and size must lie inside the panel, so no square is placed off
            // its edge.
            assertTrue(square.leftMargin >= 0 && square.leftMargin + square.width <= panel.getWidth());
            assertTrue(square.topMargin >= 0 && square.topMargin + square.height <= panel.getHeight());
        }
    }

    private TextView clicks() {
        return activity.findViewById(R.id.clicks);
    }

    private int clickCount() {
        // Throws if the counter text is not a plain integer.
        return Integer.parseInt(clicks().getText().toString());
    }

    private ProgressHeartGameButton extraHeart() {
        GamePanel panel = activity.findViewById(R.id.game_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof ProgressHeartGameButton)
                return (ProgressHeartGameButton) panel.getChildAt(i);
        }
        // Null when no offer is on screen.
        return null;
    }

    private GameButton square(SquareType type) {
        GameButton button = squareOrNull(type);
        assertNotNull(type + " square", button);
        return button;
    }

    private GameButton squareOrNull(SquareType type) {
        GamePanel panel = activity.findViewById(R.id.game_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof GameButton) {
                GameButton button = (GameButton) panel.getChildAt(i);
                // Only enabled squares count, so a disabled square is treated as absent; the first
                // match in child order is returned.
                if (button.getType() == type && button.isEnabled())
                    return button;
            }
        }
        return null;
    }

    /** A tap, and the frame after it. */
    private static void tap(GameButton button) {
        // performClick is true only when a click listener is set, so a square without one fails
        // here.
        assertTrue(button.performClick());
        idle(20);
    }

    /** Moves the clock on in small steps, so timers started on the way run as well. */
    private static void idle(long millis) {
        // Whole 10 ms steps: idle(16) moves 20 ms, and idle(2150 + 50) makes 220 steps.
        for (long step = 0; step < millis; step += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
