/*
 * Drives the profile screen (UserFragment) and its more-menu (UserMoreFragment) inside a bare
 * FragmentActivity under Robolectric. Each test seeds the local cache through Facade and the cloud
 * through Firestore, then reads back views, cache values and documents. openUser builds a fresh
 * activity and shows the profile, openMore opens the menu, and chooseOption opens one of its
 * dialogs. Time moves only through run, which steps the paused main looper in 20 ms slices. flush,
 * put and read all depend on it, so each write and read they make gets at least 300 ms of
 * simulated time before its result is used.
 */
package com.synenor.android.client.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.tasks.Task;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.ui.user.fragments.UserFragment;
import com.synenor.android.client.ui.user.fragments.UserMoreFragment;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.Score;
import com.synenor.android.server.firestore.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserFragmentTest {

    /**
     * Serves as both the cached user id and the users document id; the deletion test checks that
     * the replacement id differs from it.
     */
    private static final String ID = "player-1";

    private Context context;
    private FragmentActivity activity;
    /**
     * Set only by the achievements observer registered in openUser, so it stays false until the
     * menu fires that view-model event.
     */
    private boolean achievementsOpened;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Tests.reset(context);
        // Frames come only as the clock is advanced, so the profile's endless animations let
        // idle() end.
        ShadowChoreographer.setPaused(true);
        // Cache and cloud are given the same id and name, so the profile header shows this name
        // and later reads of users/ID find the seeded document.
        Facade.getInstance().cache().setUserId(context, ID);
        Facade.getInstance().cache().setUserName(context, "Ann");
        User user = new User();
        user.setName("Ann");
        user.setCharacter("ALIEN_1");
        // Written through put, which flushes, so the document is stored before any test opens the
        // profile.
        put("users/" + ID, user);
    }

    @Test
    public void profileShowsCachedPlayerWithWorldRanks() {
        Facade.getInstance().cache().setCoins(context, 2345);
        Facade.getInstance().cache().setSlowMotionAbilityCount(context, 4);
        Facade.getInstance().cache().setGoldenSquareAbilityCount(context, 5);
        Facade.getInstance().cache().setExtraTimeAbilityCount(context, 6);
        Facade.getInstance().cache().setUserBestClicks(context, 150);
        Facade.getInstance().cache().setUserBestSpeed(context, 120);
        // Counters of players' best scores: 3 + 2 players clicked more than 150, 4 were faster
        // than 120; the player's own bucket and the lower ones don't count.
        putScore("clicks/200", 200, 3);
        putScore("clicks/180", 180, 2);
        putScore("clicks/150", 150, 1);
        putScore("clicks/90", 90, 7);
        putScore("speed/130", 130, 4);
        putScore("speed/125", 125, 0);
        putScore("speed/120", 120, 1);

        openUser();

        assertEquals("Ann", text(R.id.user_name, R.id.name));
        // Compared through the default locale's NumberFormat, so the expected grouping separator
        // matches whatever locale the test runs in.
        assertEquals(NumberFormat.getInstance().format(2345), text(R.id.coins_view, R.id.coins));
        assertEquals("4", text(R.id.slow_motion, R.id.value));
        assertEquals("5", text(R.id.golden_square, R.id.value));
        assertEquals("6", text(R.id.extra_time, R.id.value));
        assertEquals("150", text(R.id.clicks, R.id.value));
        // The position is one plus the players counted above the player's best: 5 above 150 gives
        // #6, and 4 above 120 gives #5.
        assertEquals("#6", text(R.id.clicks, R.id.position));
        assertEquals("120", text(R.id.speed, R.id.value));
        assertEquals("#5", text(R.id.speed, R.id.position));
        // Not logged in: the login button is offered, no picture is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user).findViewById(R.id.picture).getVisibility());
    }

    @Test
    public void loggedInPlayerWithoutGamesHasPictureAndNoRank() {
        // Signing in comes before openUser, so the profile sees a logged-in player from its first
        // layout.
        signIn();
        Facade.getInstance().cache().setUserPicture(context, "http://localhost/ann.png");
        // A bucket above the player exists, so the empty positions come from the player having no
        // best score of their own, not from an empty board.
        putScore("clicks/200", 200, 3);

        openUser();

        assertEquals("0", text(R.id.clicks, R.id.value));
        assertEquals("", text(R.id.clicks, R.id.position));
        assertEquals("", text(R.id.speed, R.id.position));
        assertEquals(View.GONE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user).findViewById(R.id.picture).getVisibility());
    }

    @Test
    public void moreMenuCountsCollectableAchievementsAndOpensThem() {
        // Two achievement counters are set. The test expects them to give two collectable rewards,
        // shown as the dot on the more button and as the count "2" in the menu.
        Facade.getInstance().cache().setAchievementTotalClicks(context, 1200);
        Facade.getInstance().cache().setAchievementSequenceCombo(context, 5);
        openUser();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more).findViewById(R.id.notification).getVisibility());

        openMore();
        assertEquals("2", text(R.id.achievements, R.id.count));
        // Only a logged-in player can log out.
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());

        // The click goes to the GameViewModel event observed in openUser; flush gives it time to
        // reach the observer before the flag is read.
        activity.findViewById(R.id.achievements).performClick();
        flush();
        assertTrue(achievementsOpened);
    }

    @Test
    public void newNameGoesToCacheAndCloudAndEmptyNameIsRefused() {
        openUser();
        openMore();

        // The dialog opens pre-filled with the cached name.
        Dialog dialog = chooseOption(R.id.change_name);
        EditText name = dialog.findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());

        // An empty name, sent with the keyboard's Go, is refused and the dialog stays.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_GO);
        flush();
        assertTrue(dialog.isShowing());
        TextView error = dialog.findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(context.getString(R.string.empty_user_name), error.getText().toString());
        // After the refusal the cached name is still the old one.
        assertEquals("Ann", Facade.getInstance().cache().getUserName(context));

        name.setText("Bob");
        // Other dialog buttons are pressed the same way, through the image inside the button. The
        // new name is then checked in the cache, the users document and the profile header still
        // beneath the menu.
        press(dialog, R.id.enter);
        flush();

        assertFalse(dialog.isShowing());
        assertEquals("Bob", Facade.getInstance().cache().getUserName(context));
        assertEquals("Bob", cloudUser(ID).getName());
        assertEquals("Bob", text(R.id.user_name, R.id.name));
    }

    @Test
    public void pickingAnotherBoughtCharacterMakesItActive() {
        // Two bought characters give the pager two pages. The active one is shown first, so the
        // pager starts on page 0 with the previous button hidden.
        Facade.getInstance().cache().setCharacters(context, new HashSet<>(Arrays.asList("ALIEN_1", "ALIEN_7")));
        Facade.getInstance().cache().setActiveCharacter(context, "ALIEN_1");
        openUser();
        openMore();

        Dialog dialog = chooseOption(R.id.change_character);
        ViewPager2 pager = dialog.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, dialog.findViewById(R.id.previous).getVisibility());

        dialog.findViewById(R.id.next).performClick();
        // 500 ms rather than a flush gives the pager's move to page 1 time to finish before the
        // current item and the next button are read.
        run(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, dialog.findViewById(R.id.next).getVisibility());
        press(dialog, R.id.enter);
        flush();

        assertFalse(dialog.isShowing());
        assertEquals("ALIEN_7", Facade.getInstance().cache().getActiveCharacter(context));
        assertEquals("ALIEN_7", cloudUser(ID).getCharacter());
        // The bought characters stay as they were.
        assertEquals(new HashSet<>(Arrays.asList("ALIEN_1", "ALIEN_7")), Facade.getInstance().cache().getCharacters(context));
    }

    @Test
    public void logoutWithDeletionRemovesCloudDataAndGivesNewAnonymousPlayer() {
        signIn();
        Facade.getInstance().cache().setUserBestClicks(context, 150);
        Facade.getInstance().cache().setUserBestSpeed(context, 120);
        putScore("clicks/150", 150, 2);
        putScore("speed/120", 120, 1);
        // Empty documents are enough here, because the test only checks whether they still exist
        // after deletion.
        put("users_details/" + ID, new HashMap<String, Object>());
        put("users_achievements/" + ID, new HashMap<String, Object>());
        openUser();
        openMore();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout).getVisibility());

        Dialog dialog = chooseOption(R.id.logout);
        // The first delete tap only reveals the confirming actions; delete_and_logout does the
        // deletion.
        press(dialog, R.id.delete);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.delete_actions).getVisibility());
        press(dialog, R.id.delete_and_logout);
        flush();

        assertFalse(exists("users/" + ID));
        assertFalse(exists("users_details/" + ID));
        assertFalse(exists("users_achievements/" + ID));
        // Each of the player's buckets loses one: 2 becomes 1 for clicks/150, and 1 becomes 0 for
        // speed/120.
        assertEquals(1, score("clicks/150").getCount());
        assertEquals(0, score("speed/120").getCount());

        String newId = Facade.getInstance().cache().getUserId(context);
        assertNotNull(newId);
        assertNotEquals(ID, newId);
        User newUser = cloudUser(newId);
        assertEquals(Facade.getInstance().cache().getUserName(context), newUser.getName());
        assertTrue(newUser.getName().startsWith(context.getString(R.string.player) + "_"));
        assertEquals("ALIEN_1", newUser.getCharacter());
        assertEquals(0, Facade.getInstance().cache().getUserBestClicks(context));
        assertFalse(AppLoginManager.isUserLoggedIn());
        // The same dialog object stays in use after the deletion and now carries the success
        // title.
        assertEquals(context.getString(R.string.deletion_succeeded_text),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());
        // The profile below offers the login again, with the new name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(Facade.getInstance().cache().getUserName(context), text(R.id.user_name, R.id.name));
    }

    @Test
    public void leavingTheProfileStopsItsAnimations() {
        openUser();
        View user = activity.findViewById(R.id.user);
        View clicks = activity.findViewById(R.id.clicks);
        // The views are taken from several animated widgets, so the check covers the profile
        // header, the scores, an ability and the coins.
        View[] parts = {user.findViewById(R.id.level_1), user.findViewById(R.id.level_2_part_1),
                user.findViewById(R.id.level_5_part_1), clicks.findViewById(R.id.level_1),
                clicks.findViewById(R.id.level_3_part_1),
                activity.findViewById(R.id.slow_motion).findViewById(R.id.level_2_part_1),
                activity.findViewById(R.id.coins_view).findViewById(R.id.level_1)};

        activity.findViewById(R.id.back).performClick();
        // The waves already under way run out, and none starts again.
        run(12000);
        // Equal pose strings at every 100 ms step for 5 s, 50 checks in all, show that no part
        // moves any more.
        String still = Tests.pose(parts);
        for (int t = 0; t < 5000; t += 100) {
            run(100);
            assertEquals(still, Tests.pose(parts));
        }
    }

    @Test
    public void aScanWhoseTouchIsCancelledGivesNothing() {
        Facade.getInstance().cache().setCoins(context, 10);
        openUser();
        View pad = activity.findViewById(R.id.fingerprint).findViewById(R.id.level_1);

        // The arguments are downTime, eventTime, action, x, y and metaState. The pad is pressed at
        // 0 ms and the gesture is cancelled at 500 ms with the same down time.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        run(500);
        // A scrolling parent takes the gesture over.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // A further 3 s leaves room for any delayed result. A vibrator total of 0 ms and coins
        // still at 10 show that nothing fired.
        run(3000);

        assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(10, Facade.getInstance().cache().getCoins(context));
    }

    // As in MainActivity: the profile replaces the frame, and its more button adds the more-menu
    // on top of it; here the request for the achievements screen is only noted.

    private void openUser() {
        // setup drives the activity through create, start and resume. Each call builds a new
        // activity, so the observers and fragments of an earlier call are not reused.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameViewModel game = new ViewModelProvider(activity).get(GameViewModel.class);
        // The menu is added, not replaced, so the profile stays underneath and its views can still
        // be found through the activity after dialogs close.
        game.getUserMoreClicked().observe(activity, clicked -> activity.getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, UserMoreFragment.newInstance())
                .addToBackStack(null)
                .commit());
        game.getAchievementsClicked().observe(activity, clicked -> achievementsOpened = true);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, UserFragment.newInstance())
                .addToBackStack(null)
                .commit();
        // The commit runs asynchronously on the main looper, so the profile's views exist only
        // after this flush.
        flush();
    }

    private void openMore() {
        activity.findViewById(R.id.more).performClick();
        flush();
        // The options take taps once they begin to fade in; a tap on the screen ends the entrance.
        activity.findViewById(R.id.user_container).performClick();
        flush();
    }

    private static void flush() {
        // 300 ms is 15 steps of 20 ms.
        run(300);
    }

    /**
     * Runs the main looper's clock frame by frame: the screen's animations keep a layout pending,
     * and the cloud's answers get through only between frames.
     */
    private static void run(int millis) {
        // A millis value that is not a multiple of 20 rounds up: 310 runs 16 steps, 320 ms in all.
        // A value of 0 or less runs none.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private Dialog chooseOption(int option) {
        activity.findViewById(option).performClick();
        flush();
        // The latest dialog is taken, so the asserts confirm that this option opened one and that
        // it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(Dialog dialog, int button) {
        // performClick returns true only when a click listener is set, so this also asserts that
        // the button's image handles the tap.
        assertTrue(dialog.findViewById(button).findViewById(R.id.btn_image).performClick());
    }

    private String text(int parent, int child) {
        // The lookup is scoped to the parent, because child ids such as R.id.value recur in
        // several included views.
        return ((TextView) activity.findViewById(parent).findViewById(child)).getText().toString();
    }

    private void signIn() {
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("ann-token"));
        // Tests.settle is used here instead of flush. The manager must report a logged-in player
        // before the test goes on.
        Tests.settle();
        assertTrue(AppLoginManager.isUserLoggedIn());
    }

    /**
     * The value and count fields are the ones score() reads back through Score.
     */
    private static void putScore(String path, int value, int count) {
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);
        data.put("count", count);
        put(path, data);
    }

    private static void put(String path, Object data) {
        // Only the first two segments are used: "clicks/200" is collection clicks, document 200. A
        // path with no slash fails on parts[1].
        String[] parts = path.split("/");
        FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]).set(data);
        flush();
    }

    private static DocumentSnapshot read(String path) {
        String[] parts = path.split("/");
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]).get();
        flush();
        // After the flush the task must be complete; an unfinished or failed task makes getResult
        // throw, which fails the test.
        return task.getResult();
    }

    private static boolean exists(String path) {
        return read(path).exists();
    }

    private static Score score(String path) {
        return read(path).toObject(Score.class);
    }

    private static User cloudUser(String id) {
        // toObject returns null for a missing document, so the assert tells a missing user apart
        // from one with wrong fields.
        User user = read("users/" + id).toObject(User.class);
        assertNotNull(user);
        return user;
    }
}
