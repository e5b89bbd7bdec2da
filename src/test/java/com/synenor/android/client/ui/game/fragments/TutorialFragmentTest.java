package com.synenor.android.client.ui.game.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.MainActivity;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.game.components.GameButton;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.Facade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Walks the tutorial from the greeting through all 21 levels into the game, with frames paused so
 * every timer moves only as the test moves the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialFragmentTest {

    private MainActivity activity;
    private GameViewModel viewModel;

    @Before
    public void setUp() {
        Tests.reset(RuntimeEnvironment.getApplication());
        // Frames run only as the clock is moved, so typing and timers move only with idle(...).
        ShadowChoreographer.setPaused(true);
        // The game that follows plays its sounds as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.settle();
        // Three frames let the home screen start before a game is asked for.
        idle(50);
        viewModel = new ViewModelProvider(activity).get(GameViewModel.class);
        // The instructions have not been shown yet, so asking for a game opens the tutorial.
        viewModel.setGameClicked();
        // The greeting starts once the game panel is laid out.
        idle(150);
        assertTrue(shown() instanceof TutorialFragment);
    }

    @Test
    public void tutorialLeadsThroughEveryLevelIntoTheGame() {
        // Skip takes taps only after two seconds.
        activity.findViewById(R.id.skip).performClick();
        // idle(0) runs only what is already due, so the click is handled without moving the clock
        // past the two-second lock.
        idle(0);
        assertTrue(shown() instanceof TutorialFragment);

        tapGuide();
        assertEquals(activity.getString(R.string.hello) + " "
                + Facade.getInstance().cache().getUserName(activity), instructions());
        tapGuide();
        // Level texts are looked up by number, tutorial_instructions_level_1 to _21.
        for (int level = 1; level <= 21; level++) {
            // A tap cuts the typing short; the level's squares or timers come with its end.
            tapGuide();
            assertEquals(activity.getString(levelText(level)), instructions());
            if (level == 2) {
                tap(SquareType.RED);
            } else if (level == 5) {
                tap(SquareType.PLUS_TIME);
            } else if (level == 8) {
                tap(SquareType.HEART);
            } else if (level == 10) {
                tap(SquareType.AD);
            } else if (level == 14) {
                tap(SquareType.COIN);
            } else if (level == 17) {
                for (int i = 0; i < 5; i++) {
                    tap(SquareType.RED);
                }
            } else if (level == 19) {
                activity.findViewById(R.id.slow_motion_container).performClick();
                idle(0);
            } else if (level == 20) {
                // Hits during the 10 s of slow motion do not count down.
                tap(SquareType.RED);
                // 10,500 ms outlasts the 10 s of slow motion by half a second, so the five hits
                // after it count.
                idle(10_500);
                for (int i = 0; i < 5; i++) {
                    tap(SquareType.RED);
                }
            } else if (level < 21) {
                // A reading level moves on when its blinking is cut short.
                tapGuide();
            }
        }
        // After the last level the skip button reads Start.
        TextView start = activity.findViewById(R.id.skip);
        assertEquals(activity.getString(R.string.start) + " >>", start.getText().toString());

        start.performClick();
        idle(50);
        // Finishing marks the instructions as shown, which is what decides whether a game request
        // opens the tutorial again.
        assertTrue(Facade.getInstance().cache().getGameInstructionsDisplayed(activity));
        assertTrue(shown() instanceof GameFragment);
        // The Start label's pulse ends with the tutorial.
        float scale = start.getScaleX();
        idle(100);
        assertEquals(scale, start.getScaleX(), 0f);
    }

    private void tapGuide() {
        activity.findViewById(R.id.guide_container).performClick();
        idle(0);
    }

    private void tap(SquareType type) {
        ViewGroup panel = activity.findViewById(R.id.game_panel);
        // Searches from the last child back, so the last child of that type is the one tapped.
        for (int i = panel.getChildCount() - 1; i >= 0; i--) {
            View child = panel.getChildAt(i);
            if (child instanceof GameButton && ((GameButton) child).getType() == type) {
                child.performClick();
                idle(0);
                return;
            }
        }
        // The current instructions in the message show which level lacked the square.
        throw new AssertionError("no " + type + " square at text: " + instructions());
    }

    private String instructions() {
        return ((TextView) activity.findViewById(R.id.instructions)).getText().toString();
    }

    private int levelText(int level) {
        // getIdentifier gives 0 for a missing name, and getString(0) then throws
        // Resources.NotFoundException.
        return activity.getResources().getIdentifier(
                "tutorial_instructions_level_" + level, "string", activity.getPackageName());
    }

    private Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Frames are paused, so the clock moves a frame at a time: each frame's layout lets the work
     * posted behind it run.
     */
    private static void idle(long millis) {
        // The remainder runs first, e.g. idle(50) idles 2 ms and then three frames of 16 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis % 16));
        for (long i = 0; i < millis / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
