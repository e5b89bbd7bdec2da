/*
 * Tests the leaderboards under Robolectric with Firebase. Players are written to Firestore in one
 * batch, each with a user document and score counter increments. The app's cache is told who the
 * player is, and the leaderboards are then opened either through MainActivity's view model or
 * hosted directly in a plain activity. Each tab's page is a RecyclerView whose rows are read by
 * binding every adapter item into a fresh holder. settle() drives the main looper frame by frame,
 * because setUp() pauses the Choreographer and animations and scrolls only advance as time does.
 */
package com.synenor.android.client.ui.top;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.MainActivity;
import com.synenor.android.client.ui.top.fragments.LeaderboardsFragment;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.CacheFacade;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeaderboardsFragmentTest {

    /**
     * Text that rows() reports for a row whose loading view is visible.
     */
    private static final String LOADING = "...";

    private Context context;
    private CacheFacade cache;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Tests.reset(context);
        cache = Facade.getInstance().cache();
        cache.setChangeNameDisplayed(context, true);
        // The cache knows the player as id "me" named "Me", matching the document that
        // addPlayers() and the friends test write for the player.
        cache.setUserId(context, "me");
        cache.setUserName(context, "Me");
        // frames come only as the clock is advanced, so the rows' endless animations let idle() end
        ShadowChoreographer.setPaused(true);
    }

    /**
     * 31 other players: the two best share 100, then 98, 96, ... down to 42 (clicks: Player 02,
     * Player 01, Player 03, ... Player 31; speed: the reverse, Player 31, Player 30, ...
     * Player 01); the player has 91 in both, behind 6 others.
     */
    private void addPlayers() {
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        for (int i = 1; i <= 31; i++) {
            // Player i gets valueOf(i) clicks and valueOf(32 - i) speed, so the speed order is the
            // clicks order reversed; for example, Player 31 has a speed of valueOf(1) = 100.
            addPlayer(batch, String.format("p%02d", i), String.format("Player %02d", i), null,
                    valueOf(i), valueOf(32 - i));
        }
        addPlayer(batch, "me", "Me", null, 91, 91);
        batch.commit();
        Tests.settle();
        // Six others beat 91 (100, 100, 98, 96, 94, 92), which puts the player at rank 7 in both
        // tabs.
        cache.setUserBestClicks(context, 91);
        cache.setUserBestSpeed(context, 91);
    }

    private static int valueOf(int i) {
        // Players 1 and 2 share 100, and from 3 on each value drops by 2: 3 gives 98, 10 gives 84
        // and 31 gives 42. The nth best of the others holds valueOf(n), so the same function also
        // gives the expected value for each rank.
        return i <= 2 ? 100 : 104 - 2 * i;
    }

    @Test
    public void clicksPageRanksPlayersAndLoadsTheNextPageOnScrolling() {
        // Players 01 and 02 tie at 100, and the page is expected to list 02 first.
        List<String> order = new ArrayList<>(Arrays.asList("02", "01"));
        for (int i = 3; i <= 31; i++) {
            order.add(String.format("%02d", i));
        }
        assertRankingPages(0, order);
    }

    @Test
    public void speedPageRanksPlayersByBestSpeed() {
        List<String> order = new ArrayList<>();
        for (int i = 31; i >= 1; i--) {
            order.add(String.format("%02d", i));
        }
        assertRankingPages(1, order);
    }

    @Test
    public void pagesComeBackWithTheirTypeAfterTheSystemEndedTheApp() {
        addPlayers();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        hostFrame();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, LeaderboardsFragment.newInstance()).commit();
        settle();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();

        Bundle state = new Bundle();
        // Saving state and destroying the activity, then creating a new one from that Bundle, ends
        // the activity the way the system does; the fragment and its pages come back from the
        // saved state.
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(AppCompatActivity.class).create(state);
        activity = controller.get();
        // The frame is set up after create and before start, so the restored fragment finds
        // R.id.frame when its view is placed.
        hostFrame();
        controller.start().restoreInstanceState(state).postCreate(state).resume().visible();
        settle();

        // Page 1 still ranks by speed, so Player 31 and Player 30 lead with 100 each.
        assertEquals(Arrays.asList("#7 Me 91", "#1 Player 31 100", "#2 Player 30 100"),
                rows(page(1)).subList(0, 3));
    }

    private void hostFrame() {
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.frame);
        activity.setContentView(frame);
    }

    @Test
    public void friendsRankingHoldsJustTheFriendsAndThePlayer() {
        // the stand-in's local account 100000000000001 has the friends ...002 and ...003
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        addPlayer(batch, "me", "Me", "100000000000001", 100, 100);
        addPlayer(batch, "sam", "Sam Friend", "100000000000002", 80, 80);
        addPlayer(batch, "alex", "Alex Friend", "100000000000003", 120, 120);
        addPlayer(batch, "stranger", "Stranger", "100000000000004", 150, 150);
        addPlayer(batch, "anonymous", "Anonymous", null, 110, 110);
        batch.commit();
        cache.setUserBestClicks(context, 100);
        FirebaseAuth.getInstance().signInWithCredential(
                FacebookAuthProvider.getCredential("token-100000000000001"));
        cache.setLoginCompleted(context, true);
        Tests.settle();
        openLeaderboards();

        ((SwitchCompat) activity.findViewById(R.id.friends)).setChecked(true);
        settle();

        // Only the two friends and the player remain, ranked among themselves at 120, 100 and 80;
        // the stranger (150) and the player with no linked id (110) are left out.
        assertEquals(Arrays.asList("#1 Alex Friend 120", "#2 Me 100", "#3 Sam Friend 80"),
                rows(page(0)));
    }

    /**
     * The page lists the others in the given order (by their numbers) with the values
     * 100, 100, 98, ... 42, the player's row first with its rank from the score counters and again
     * in its place; 25 rows come first and the rest once the list is scrolled to its end.
     */
    private void assertRankingPages(int tab, List<String> order) {
        addPlayers();
        openLeaderboards();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        settle();
        RecyclerView list = page(tab);

        List<String> expected = new ArrayList<>();
        expected.add("#7 Me 91");
        // Ranks run from 1 to 32, covering the 31 others plus the player at 7; other indexes into
        // order, and valueOf(other + 1) is the value that rank holds among the others. A LOADING
        // row follows ranks 25 and 32.
        for (int rank = 1, other = 0; rank <= 32; rank++) {
            if (rank == 7) {
                expected.add("#7 Me 91");
            } else {
                expected.add("#" + rank + " Player " + order.get(other) + " " + valueOf(other + 1));
                other++;
            }
            if (rank == 25 || rank == 32) {
                expected.add(LOADING);
            }
        }
        // The first page holds the player's top row, ranks 1 to 25 and one LOADING row, 27 entries
        // in all.
        assertEquals(expected.subList(0, 27), rows(list));

        list.scrollBy(0, 100000);
        settle();

        // Once the next page loads, the LOADING row after rank 25 (index 26) is gone and ranks 26
        // to 32 follow, with a LOADING row still at the end.
        expected.remove(26);
        assertEquals(expected, rows(list));
    }

    /**
     * The player's document and its counts in the score counters, as a finished game writes them.
     */
    private void addPlayer(WriteBatch batch, String id, String name, String facebookId, int clicks, int speed) {
        User user = new User();
        user.setName(name);
        user.setFacebookId(facebookId);
        user.setCharacter("ALIEN_2");
        user.setBestClicks(clicks);
        user.setBestSpeed(speed);
        Facade.getInstance().cloud().setUser(batch, id, user);
        Facade.getInstance().cloud().incrementClicks(batch, clicks);
        Facade.getInstance().cloud().incrementSpeed(batch, speed);
    }

    private void openLeaderboards() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // setTopClicked() brings the leaderboards fragment into R.id.frame, where page() looks for
        // it.
        new ViewModelProvider(activity).get(GameViewModel.class).setTopClicked();
        settle();
    }

    private RecyclerView page(int position) {
        Fragment leaderboards = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Pages are child fragments, found by the tag "f" followed by their tab position.
        Fragment page = leaderboards.getChildFragmentManager().findFragmentByTag("f" + position);
        return page.getView().findViewById(R.id.leaderboards);
    }

    /**
     * Each row as shown: "#rank name value", or LOADING for the placeholder at the end.
     */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every item is bound into a new holder, so rows off screen are read too, whichever
            // rows happen to be laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            if (row.findViewById(R.id.loading).getVisibility() == View.VISIBLE) {
                rows.add(LOADING);
            } else {
                rows.add(text(row, R.id.position) + " " + text(row, R.id.name) + " " + text(row, R.id.value));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void settle() {
        Tests.settle();
        // frame by frame, so animations and smooth scrolls run to their end
        for (int frame = 0; frame < 100; frame++) {
            // 100 frames of 16 ms advance the clock by about 1.6 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Tests.settle();
    }
}
