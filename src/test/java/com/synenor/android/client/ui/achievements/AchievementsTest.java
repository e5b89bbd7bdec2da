/*
 * Tests of the achievement counters kept by AchievementHelper and of their screen,
 * AchievementsFragment. play() feeds one finished game's figures into the five counters in
 * MainActivity's order and settles, and assertCounters() reads them back from the cache. Screen
 * tests build a bare FragmentActivity, put the fragment over its content and run 1.5 s of frames.
 * row() scrolls a position into view when its holder is not bound. run() only moves the main
 * looper's clock in 20 ms steps, while play() and read() settle background and cloud work. The
 * cache's user id "player-1", set in setUp, is also the id of the cloud document.
 */
package com.synenor.android.client.ui.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.ui.achievements.fragments.AchievementsFragment;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.common.facade.CacheFacade;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.UserAchievements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.HashMap;

/**
 * The fixed screen size keeps the same rows bound and visible in every run, which row() relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AchievementsTest {

    private Context context;
    private CacheFacade cache;
    private FragmentActivity activity;
    /**
     * Set by open(); the row helpers must not be called before it.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Tests.reset(context);
        // Frames come only as the clock is advanced, so the rows' endless coin spins let idle()
        // end.
        ShadowChoreographer.setPaused(true);
        cache = Facade.getInstance().cache();
        // Matches the document id under users_achievements that the first test reads back.
        cache.setUserId(context, "player-1");
    }

    @Test
    public void gamesMoveCountersAndCollectableTiers() {
        // A logged-in player's counters are mirrored to the cloud.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token"));
        DocumentReference cloud = FirebaseFirestore.getInstance().collection("users_achievements").document("player-1");
        // The document is created empty before any game, so the counters read back later can only
        // come from the updates.
        cloud.set(new HashMap<String, Object>());
        Tests.settle();

        // Trace: 120 clicks reach the 100-click goal (game clicks 1), the total becomes 120, speed
        // 90 is below 100 (speed 0), sequence combo 2 is kept, and combo 10 meets its goal (game
        // combo 1); no tier is reached yet.
        play(120, 90, 2, 10);
        assertCounters(1, 120, 0, 2, 1);
        assertEquals(0, AchievementHelper.getAchievementCount(context));

        // Below the goals a game counts only toward the totals; a lower sequence combo is not kept.
        play(99, 100, 5, 9);
        play(40, 50, 4, 3);
        // 99 clicks miss the goal, so game clicks stay 1; the total is 120 + 99 + 40 = 259; speed
        // 100 counts once; sequence combo keeps 5 over the later 4; combo 9 misses. Sequence combo
        // 5 passes its first goal of 3, giving one collectable.
        assertCounters(1, 259, 1, 5, 1);
        assertEquals(1, AchievementHelper.getAchievementCount(context));

        play(300, 150, 1, 12);
        play(300, 150, 1, 12);
        // Two games at 300/150/12 bring game clicks, speed and game combo to 3 each, their first
        // goals; the total is 859, still under 1000. Four collectables, then.
        assertCounters(3, 859, 3, 5, 3);
        assertEquals(4, AchievementHelper.getAchievementCount(context));

        // A reached tier waits to be collected: its game counters stand still meanwhile.
        play(300, 150, 9, 30);
        // Game clicks, speed and combo stay at 3; the total becomes 1159, past 1000, so it is the
        // fifth collectable, and sequence combo keeps the higher 9.
        assertCounters(3, 1159, 3, 9, 3);
        assertEquals(5, AchievementHelper.getAchievementCount(context));

        // The cloud document holds the same five counters as the cache, written by the updates
        // during play().
        UserAchievements inCloud = read(cloud).toObject(UserAchievements.class);
        assertEquals(3, inCloud.getGameClicks());
        assertEquals(1159, inCloud.getTotalClicks());
        assertEquals(3, inCloud.getGameSpeed());
        assertEquals(9, inCloud.getSequenceCombo());
        assertEquals(3, inCloud.getGameCombo());
    }

    @Test
    public void screenShowsEachAchievementsProgress() {
        // After this game the counters are 1, 120, 1, 5 and 1, which the rows below show against
        // their first goals.
        play(120, 150, 5, 12);

        open();

        assertRow(0, "Make 100 clicks in a game, 3 times", "1", 1, 3, false);
        assertRow(1, "Make 1000 clicks in total", "120", 120, 1000, false);
        assertRow(2, "Play 3 games at a speed of 100 or more", "1", 1, 3, false);
        // Sequence combo 5 passes the goal of 3, so its bar is full at 3 of 3, the value text
        // reads done, and collect is enabled.
        assertRow(3, "Make 3 fast clicks in a row", context.getString(R.string.done), 3, 3, true);
        assertRow(4, "Play 3 games with 10 combo clicks", "1", 1, 3, false);
        assertEquals("250", rowText(3, R.id.coins));
        assertEquals(View.GONE, row(3).findViewById(R.id.abilities_container).getVisibility());
        // The header shows the player's coins, formatted for the default locale; 1000 is the
        // balance before any reward is collected.
        assertEquals(NumberFormat.getInstance().format(1000), ((TextView) activity.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void collectingAddsTheTiersRewardOnceAndMovesToTheNextTier() {
        // 9500 clicks reach the first three total-clicks tiers (1000, 4000, 9000).
        play(9500, 0, 0, 0);
        open();

        assertRow(1, "Make 1000 clicks in total", context.getString(R.string.done), 1000, 1000, true);
        collect(1);
        // The bar shows the span of the current tier: from 1000 to 4000 is 3000, and 9500 fills
        // it.
        assertRow(1, "Make 4000 clicks in total", context.getString(R.string.done), 3000, 3000, true);
        collect(1);
        assertRow(1, "Make 9000 clicks in total", context.getString(R.string.done), 5000, 5000, true);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.abilities_container).getVisibility());
        assertEquals("1", rowText(1, R.id.slow_motion));
        collect(1);
        // The fourth tier runs from 9000 to 15000, a span of 6000, of which 9500 - 9000 = 500 is
        // done.
        assertRow(1, "Make 15000 clicks in total", "9500", 500, 6000, false);

        // Starting coins plus the three tier rewards of 250, 600 and 400 give 2250, shown in the
        // header below.
        assertEquals(1000 + 250 + 600 + 400, cache.getCoins(context));
        // Two slow-motion uses before plus the one from the third tier.
        assertEquals(2 + 1, cache.getSlowMotionAbilityCount(context));
        assertEquals(3, cache.getAchievementTotalClicksCollect(context));
        assertEquals(0, AchievementHelper.getAchievementCount(context));
        assertEquals(NumberFormat.getInstance().format(2250), ((TextView) activity.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void aCollectTapWhileTheListIsUpdatedIsIgnored() {
        play(9500, 0, 0, 0);
        open();

        View collect = collectButton(1);
        // The held button belongs to a row being rebound; the tap must then collect nothing, so
        // the tier count and coins stay as before.
        list.getAdapter().notifyDataSetChanged();
        collect.performClick();
        run(1500);

        assertEquals(0, cache.getAchievementTotalClicksCollect(context));
        assertEquals(1000, cache.getCoins(context));
    }

    @Test
    public void leavingTheScreenStopsTheRowsCoins() {
        open();
        View coin = row(0).findViewById(R.id.coin_icon);

        activity.findViewById(R.id.back).performClick();
        // 300 ms let the back click take the fragment off before the rotation is read.
        run(300);
        float still = coin.getRotationY();
        // Half a turn later.
        run(1000);

        // A delta of zero: the coin must not move at all once the screen is left.
        assertEquals(still, coin.getRotationY(), 0f);
    }

    @Test
    public void completedAchievementOffersNothingToCollect() {
        cache.setAchievementSequenceCombo(context, 40);
        // A counter of 40 with four tiers collected leaves no tier to reach, so the helpers report
        // no count and an empty reward.
        cache.setAchievementSequenceComboCollect(context, 4);

        assertEquals(0, AchievementHelper.getAchievementCount(context));
        assertTrue(AchievementHelper.getTotalReward(context).isEmpty());

        open();
        assertEquals(View.GONE, row(3).findViewById(R.id.value_container).getVisibility());
        assertFalse(collectButton(3).isEnabled());
        // Opening the screen must not change the collected count.
        assertEquals(4, cache.getAchievementSequenceComboCollect(context));
    }

    /** The five updates MainActivity makes after a saved game, in its order. */
    private void play(int clicks, int speed, int sequenceCombo, int combo) {
        AchievementHelper.updateAchievementGameClicks(context, clicks);
        AchievementHelper.updateAchievementTotalClicks(context, clicks);
        AchievementHelper.updateAchievementGameSpeed(context, speed);
        AchievementHelper.updateAchievementSequenceCombo(context, sequenceCombo);
        AchievementHelper.updateAchievementGameCombo(context, combo);
        // Settles so any cloud writes of the updates finish before the test checks them.
        Tests.settle();
    }

    private void assertCounters(int gameClicks, int totalClicks, int gameSpeed, int sequenceCombo, int gameCombo) {
        assertEquals(gameClicks, cache.getAchievementGameClicks(context));
        assertEquals(totalClicks, cache.getAchievementTotalClicks(context));
        assertEquals(gameSpeed, cache.getAchievementGameSpeed(context));
        assertEquals(sequenceCombo, cache.getAchievementSequenceCombo(context));
        assertEquals(gameCombo, cache.getAchievementGameCombo(context));
    }

    /** As MainActivity opens it: the fragment replaces the content frame. */
    private void open() {
        // A new activity each time, so every open() starts with fresh rows.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AchievementsFragment.newInstance())
                .addToBackStack(null)
                .commit();
        // The rows' progress bars fill in a second.
        run(1500);
        list = activity.findViewById(R.id.achievements_details);
        // One row for each of the five achievements.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    private void collect(int position) {
        View button = collectButton(position);
        assertTrue(button.isEnabled());
        button.performClick();
        // 1.5 s lets the collect finish and the row be refilled with the next tier.
        run(1500);
    }

    private View collectButton(int position) {
        return row(position).findViewById(R.id.collect).findViewById(R.id.btn_image);
    }

    /**
     * RecyclerView binds only the rows in view; an unbound position is scrolled to and given
     * frames, and is still null afterwards only if it does not exist.
     */
    private View row(int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            run(1500);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper's clock frame by frame, so animations and layouts move on. */
    private static void run(int millis) {
        // Whole 20 ms steps: run(1500) makes 75 steps, and run(10) still moves a full 20 ms.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void assertRow(int position, String description, String value, int progress, int max, boolean collectable) {
        View row = row(position);
        assertEquals(description, ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.value_container).getVisibility());
        assertEquals(value, ((TextView) row.findViewById(R.id.progress_value)).getText().toString());
        ProgressBar bar = row.findViewById(R.id.progress);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
        // collectable is read from the inner button's enabled state.
        assertEquals(collectable, collectButton(position).isEnabled());
    }

    private static DocumentSnapshot read(DocumentReference document) {
        Task<DocumentSnapshot> task = document.get();
        Tests.settle();
        return task.getResult();
    }
}
