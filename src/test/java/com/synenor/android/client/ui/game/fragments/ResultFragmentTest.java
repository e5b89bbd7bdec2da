package com.synenor.android.client.ui.game.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.MainActivity;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.ui.home.fragments.HomeFragment;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.database.entities.FinishType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Date;

/**
 * Result screen tests, reached through MainActivity by handing a finished game to the activity's
 * GameViewModel, on a 360 by 640 dp xhdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultFragmentTest {

    @Before
    public void setUp() {
        // Every test starts from the state Tests.reset sets up, so cached coins and flags from one
        // test never reach the next.
        Tests.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void finishedGameShowsItsNumbersAndChart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.settle();
        // The cached total already holds this game's coins, as the game screen leaves it.
        Facade.getInstance().cache().setCoins(activity, 1030);

        GameResult result = new GameResult();
        result.init();
        for (int i = 1; i <= 40; i++) {
            result.addRedClick(500, 100f);
        }
        result.addPlusTimeClick(400, 100f);
        result.addMissedPlusTime();
        result.addMissedPlusTime();
        result.addHeartClick(300, 100f);
        result.setCoins(30);
        result.setSpeed(57);
        result.setDate(new Date());
        result.setFinishType(FinishType.TIME_OVER);

        // Publishing the finished game is what moves MainActivity from its current screen to the
        // result screen.
        new ViewModelProvider(activity).get(GameViewModel.class).setGameFinished(result);
        Tests.settle();
        // Three seconds let the count-up of the coin total run to its end before the totals are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof ResultFragment);
        // One plus-time square hit and two missed makes 1 of 3.
        assertEquals("1/3", text(activity.findViewById(R.id.plus_times)));
        // One heart hit and none missed makes 1 of 1.
        assertEquals("1/1", text(activity.findViewById(R.id.hearts)));
        assertEquals("30", text(activity.findViewById(R.id.game_coins)));
        // The total counts up from 1,000 by the game's 30 coins.
        assertEquals("1,030", text(activity.findViewById(R.id.coins)));

        RecyclerView details = activity.findViewById(R.id.details);
        // The details list holds a single row with the score, speed, finish type and chart.
        assertEquals(1, details.getChildCount());
        // 1 starting click + 40 red + 1 plus-time + 1 heart.
        assertEquals("43", text(details.findViewById(R.id.score).findViewById(R.id.value)));
        assertEquals("57", text(details.findViewById(R.id.speed).findViewById(R.id.value)));
        assertEquals(activity.getString(R.string.times_up),
                text(details.findViewById(R.id.finish_type).findViewById(R.id.value)));
        LineChart chart = details.findViewById(R.id.chart);
        // 42 recorded clicks in 20 points, the first of clicks 1 to 3 at 0.5 s each.
        assertEquals(20, chart.getData().getDataSet().getEntryCount());
        assertEquals(0.5f, chart.getData().getDataSet().getEntryForIndex(0).getY(), 0.001f);
    }

    @Test
    public void resultScreenSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Tests.settle();
        // The result screen must be showing before the recreation, or the test would only prove
        // that home follows home.
        showResult(controller.get());

        // A configuration change rebuilds the activity with its fragments.
        controller.recreate();
        Tests.settle();
        MainActivity activity = controller.get();
        // The restored result screen gives way to home, where every start of the activity leads.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi", fontScale = 2f)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leftResultScreenStopsItsAnimations() {
        // Frames run only as the clock is moved, so the endless animators, which Robolectric plays
        // only twice, are still in their first round when the screen is left.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.settle();
        // Three 16 ms frames let the home screen start before the result replaces it.
        idleFrames(50);
        showResult(activity);
        // Twelve frames start the button's pulse and the row's own scrolling.
        idleFrames(200);
        View playAgain = activity.findViewById(R.id.play_again);
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // On a small phone in the largest font the finish type row is wider than the screen, so
        // it scrolls by itself.
        HorizontalScrollView rowContent = activity.findViewById(R.id.finish_type).findViewById(R.id.container);
        assertTrue(rowContent.getChildAt(0).getWidth() > rowContent.getWidth());

        activity.onBackPressed();
        Tests.settle();
        // Robolectric draws no frames, which would end the screen's exit slide; end it here.
        ((ViewGroup) activity.findViewById(R.id.frame)).endViewTransition(screen);
        // Pose after the screen has left; six more frames must change neither the scale nor the
        // scroll.
        float scale = playAgain.getScaleX();
        int scroll = rowContent.getScrollX();
        idleFrames(100);
        assertEquals(scale, playAgain.getScaleX(), 0f);
        assertEquals(scroll, rowContent.getScrollX());
    }

    /**
     * A minimal finished game: one plus-time hit, two misses, time over; enough to bring up the
     * result screen.
     */
    private static void showResult(MainActivity activity) {
        GameResult result = new GameResult();
        result.init();
        result.addPlusTimeClick(400, 100f);
        result.addMissedPlusTime();
        result.addMissedPlusTime();
        result.setDate(new Date());
        result.setFinishType(FinishType.TIME_OVER);
        new ViewModelProvider(activity).get(GameViewModel.class).setGameFinished(result);
        Tests.settle();
    }

    /**
     * Moves the clock in 16 ms steps, so paused frames run one at a time; the part below 16 ms is
     * dropped, e.g. 50 gives three frames, 48 ms.
     */
    private static void idleFrames(long millis) {
        for (long i = 0; i < millis / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
