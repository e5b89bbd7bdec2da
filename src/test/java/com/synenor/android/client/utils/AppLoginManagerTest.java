/*
 * Exercises AppLoginManager's Facebook login and logout against a MainActivity built by
 * Robolectric, with the cache and cloud reached through Facade. Login starts the way the screens
 * start it, through LoginViewModel. Each LoginStatus the manager reports is appended to statuses,
 * which login clears first, and logout statuses come back from the logout helper. Tests seed a
 * local player with playLocally, an earlier cloud account with storeAccountInCloud and leaderboard
 * counters with countScores. They then compare the status sequence, the cache and the Firestore
 * documents read through read and count. Each step that starts asynchronous work ends in
 * Tests.settle before any result is read.
 */
package com.synenor.android.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.facebook.login.LoginManager;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.MainActivity;
import com.synenor.android.client.ui.user.dialogs.FacebookUserExistDialog;
import com.synenor.android.client.utils.AppLoginManager.LoginStatus;
import com.synenor.android.client.utils.AppLoginManager.LogoutStatus;
import com.synenor.android.client.view_models.LoginViewModel;
import com.synenor.android.common.facade.CacheFacadeIfc;
import com.synenor.android.common.facade.CloudFacade;
import com.synenor.android.common.facade.CloudFacadeIfc;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.Score;
import com.synenor.android.server.firestore.entities.User;
import com.synenor.android.server.firestore.entities.UserAchievements;
import com.synenor.android.server.firestore.entities.UserDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLoginManagerTest {

    /**
     * The name and picture the login is expected to take from the Facebook profile.
     * storeAccountInCloud writes a different name, so the tests can tell which source won.
     */
    private static final String ROBIN = "Robin Local";
    private static final String ROBIN_PICTURE = "https://example.com/pictures/100000000000001.jpg";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Both fields are captured when the test object is built. cloud therefore keeps the original
     * facade while failedReads swaps it, and that test uses it to restore the original.
     */
    private final CacheFacadeIfc cache = Facade.getInstance().cache();
    private final CloudFacadeIfc cloud = Facade.getInstance().cloud();
    /**
     * Filled through the callback that login hands to LoginViewModel. Later callbacks of the same
     * login append to it, such as those after a dialog choice.
     */
    private final List<LoginStatus> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        Tests.reset(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The first test relies on the anonymous player's users document existing once this settle
        // returns.
        Tests.settle();
    }

    @After
    public void tearDown() {
        // The activity is taken through its full teardown so that each test starts from a fresh
        // MainActivity.
        controller.pause().stop().destroy();
    }

    @Test
    public void firstLoginUploadsTheLocalPlayerUnderTheSignedInUid() {
        String anonymousId = cache.getUserId(activity);
        // Checks the starting state, so the later assertFalse proves that the login removed this
        // document.
        assertTrue(read(cloud.getUser(anonymousId)).exists());
        playLocally();

        login();

        // No dialog step appears, because no cloud account exists yet for the signed-in uid.
        assertEquals(Arrays.asList(LoginStatus.START_FACEBOOK_LOGIN, LoginStatus.GET_FACEBOOK_USER_PROFILE,
                LoginStatus.SEARCH_EXISTING_USER, LoginStatus.UPDATE_USER_DATA, LoginStatus.LOGIN_SUCCEEDED), statuses);
        String uid = FirebaseAuth.getInstance().getUid();
        assertNotNull(uid);
        assertEquals(uid, cache.getUserId(activity));
        assertEquals(ROBIN, cache.getUserName(activity));
        assertEquals(ROBIN_PICTURE, cache.getUserPicture(activity));
        assertTrue(cache.getLoginCompleted(activity));

        // Each value is the one playLocally cached. For example, the cached best clicks of 120
        // becomes the user's 120, and the fruits icon level 3 becomes the details' fruit level 3.
        User user = read(cloud.getUser(uid)).toObject(User.class);
        assertEquals(ROBIN, user.getName());
        assertEquals("100000000000001", user.getFacebookId());
        assertEquals(120, user.getBestClicks());
        assertEquals(9, user.getBestSpeed());
        assertEquals("ALIEN_2", user.getCharacter());
        UserDetails details = read(cloud.getUserDetails(uid)).toObject(UserDetails.class);
        assertEquals(730, details.getCoins());
        assertEquals(5, details.getSlowMotionCount());
        assertEquals(6, details.getGoldenSquareCount());
        assertEquals(7, details.getExtraTimeCount());
        assertEquals(2, details.getStarsLevel());
        assertEquals(3, details.getFruitLevel());
        assertEquals(4, details.getCandiesLevel());
        assertEquals(5, details.getAnimalsLevel());
        assertEquals(6, details.getBeachLevel());
        assertEquals(new HashSet<>(Arrays.asList("ALIEN_1", "ALIEN_2")), new HashSet<>(details.getCharacters()));
        UserAchievements achievements = read(cloud.getUserAchievements(uid)).toObject(UserAchievements.class);
        assertEquals(11, achievements.getGameClicks());
        assertEquals(1500, achievements.getTotalClicks());
        assertEquals(12, achievements.getGameSpeed());
        assertEquals(13, achievements.getSequenceCombo());
        assertEquals(14, achievements.getGameCombo());
        // the anonymous player's document goes with the upload
        assertFalse(read(cloud.getUser(anonymousId)).exists());
    }

    @Test
    public void loginToAnAccountWithCloudDataAsksWhichSideToKeep_facebookSide() {
        String anonymousId = cache.getUserId(activity);
        playLocally();
        String uid = storeAccountInCloud();
        // Both players' scores sit on the leaderboard before the login, so the test can see which
        // one is removed.
        countScores();

        login();

        // The list stops at the dialog step, because the login waits for the player's choice.
        assertEquals(Arrays.asList(LoginStatus.START_FACEBOOK_LOGIN, LoginStatus.GET_FACEBOOK_USER_PROFILE,
                LoginStatus.SEARCH_EXISTING_USER, LoginStatus.SHOWING_USER_SELECTING_DIALOG), statuses);
        Dialog dialog = shownDialog();
        // the stored side with the Facebook profile's name, next to the local one
        assertEquals(ROBIN, text(dialog, R.id.facebook_name));
        assertEquals("300", text(dialog, R.id.facebook_best_score));
        assertEquals("15", text(dialog, R.id.facebook_best_speed));
        // The local side shows the cached name, which is still the anonymous player's.
        assertEquals(cache.getUserName(activity), text(dialog, R.id.local_name));
        assertEquals("120", text(dialog, R.id.local_best_score));
        assertEquals("9", text(dialog, R.id.local_best_speed));

        choose(dialog, R.id.facebook_select);

        assertFalse(dialog.isShowing());
        // The callback set by login stays in place, so the steps after the choice follow its first
        // four entries in the same list.
        assertEquals(Arrays.asList(LoginStatus.UPDATE_USER_DATA, LoginStatus.LOGIN_SUCCEEDED),
                statuses.subList(4, statuses.size()));
        assertEquals(uid, cache.getUserId(activity));
        assertEquals(ROBIN, cache.getUserName(activity));
        assertTrue(cache.getLoginCompleted(activity));
        // the cache now holds the stored account
        assertEquals(300, cache.getUserBestClicks(activity));
        assertEquals(15, cache.getUserBestSpeed(activity));
        assertEquals("ALIEN_3", cache.getActiveCharacter(activity));
        assertEquals(2000, cache.getCoins(activity));
        assertEquals(1, cache.getSlowMotionAbilityCount(activity));
        assertEquals(0, cache.getGoldenSquareAbilityCount(activity));
        assertEquals(3, cache.getExtraTimeAbilityCount(activity));
        assertEquals(4, cache.getStarsIconLevel(activity));
        assertEquals(1, cache.getBeachIconLevel(activity));
        assertEquals(new HashSet<>(Arrays.asList("ALIEN_1", "ALIEN_3")), cache.getCharacters(activity));
        assertEquals(5000, cache.getAchievementTotalClicks(activity));
        // LEVEL_1 (1000) and LEVEL_2 (4000) were earned on that account: they are not offered again
        assertEquals(2, cache.getAchievementTotalClicksCollect(activity));
        assertEquals(40, cache.getAchievementGameClicks(activity));
        // the stored account keeps its scores and details; the local player's score leaves the board
        User user = read(cloud.getUser(uid)).toObject(User.class);
        // On the kept stored side, the stored name is replaced by the profile's name.
        assertEquals(ROBIN, user.getName());
        assertEquals(300, user.getBestClicks());
        assertEquals("ALIEN_3", user.getCharacter());
        assertEquals(2000, read(cloud.getUserDetails(uid)).toObject(UserDetails.class).getCoins());
        assertFalse(read(cloud.getUser(anonymousId)).exists());
        // After the choice, the local 120 and 9 buckets drop from 1 to 0, while the stored 300 and
        // 15 buckets stay at 1.
        assertEquals(0, count(cloud.getGreaterThanClicks(0), 120));
        assertEquals(1, count(cloud.getGreaterThanClicks(0), 300));
        assertEquals(0, count(cloud.getGreaterThanSpeed(0), 9));
        assertEquals(1, count(cloud.getGreaterThanSpeed(0), 15));
    }

    @Test
    public void loginToAnAccountWithCloudDataAsksWhichSideToKeep_localSide() {
        String anonymousId = cache.getUserId(activity);
        playLocally();
        String uid = storeAccountInCloud();
        countScores();

        login();
        choose(shownDialog(), R.id.local_select);

        assertEquals(Arrays.asList(LoginStatus.UPDATE_USER_DATA, LoginStatus.LOGIN_SUCCEEDED),
                statuses.subList(4, statuses.size()));
        assertEquals(uid, cache.getUserId(activity));
        assertEquals(ROBIN, cache.getUserName(activity));
        // the cache keeps the local player
        assertEquals(120, cache.getUserBestClicks(activity));
        assertEquals(730, cache.getCoins(activity));
        assertEquals("ALIEN_2", cache.getActiveCharacter(activity));
        // and the local player replaces the stored account in the cloud
        User user = read(cloud.getUser(uid)).toObject(User.class);
        assertEquals(ROBIN, user.getName());
        assertEquals(120, user.getBestClicks());
        assertEquals(9, user.getBestSpeed());
        assertEquals("ALIEN_2", user.getCharacter());
        UserDetails details = read(cloud.getUserDetails(uid)).toObject(UserDetails.class);
        assertEquals(730, details.getCoins());
        assertEquals(5, details.getSlowMotionCount());
        assertEquals(6, details.getBeachLevel());
        assertEquals(new HashSet<>(Arrays.asList("ALIEN_1", "ALIEN_2")), new HashSet<>(details.getCharacters()));
        assertEquals(1500, read(cloud.getUserAchievements(uid)).toObject(UserAchievements.class).getTotalClicks());
        assertFalse(read(cloud.getUser(anonymousId)).exists());
        // the stored account's score leaves the board
        assertEquals(1, count(cloud.getGreaterThanClicks(0), 120));
        assertEquals(0, count(cloud.getGreaterThanClicks(0), 300));
        assertEquals(1, count(cloud.getGreaterThanSpeed(0), 9));
        assertEquals(0, count(cloud.getGreaterThanSpeed(0), 15));
    }

    @Test
    public void loginWithoutLocalScoreTakesTheStoredAccountWithoutAsking() {
        // playLocally is not called, so the local player has no score to weigh against the stored
        // account.
        String uid = storeAccountInCloud();

        login();

        // The list includes the dialog step, yet findDialog finds none showing, and the login goes
        // on to take the stored account.
        assertEquals(Arrays.asList(LoginStatus.START_FACEBOOK_LOGIN, LoginStatus.GET_FACEBOOK_USER_PROFILE,
                LoginStatus.SEARCH_EXISTING_USER, LoginStatus.SHOWING_USER_SELECTING_DIALOG,
                LoginStatus.UPDATE_USER_DATA, LoginStatus.LOGIN_SUCCEEDED), statuses);
        assertNull(findDialog());
        assertEquals(uid, cache.getUserId(activity));
        assertEquals(300, cache.getUserBestClicks(activity));
        assertEquals(2000, cache.getCoins(activity));
    }

    @Test
    public void canceledAndFailedLoginsLeaveNobodySignedIn() {
        String anonymousId = cache.getUserId(activity);

        LoginManager.cancelNextLogin();
        // login clears statuses, so each list holds only its own attempt: the start, then the
        // cancel or failure.
        login();
        assertEquals(Arrays.asList(LoginStatus.START_FACEBOOK_LOGIN, LoginStatus.LOGIN_CANCELED), statuses);
        assertFalse(AppLoginManager.isUserLoggedIn());

        LoginManager.failNextLogin();
        login();
        assertEquals(Arrays.asList(LoginStatus.START_FACEBOOK_LOGIN, LoginStatus.LOGIN_FAILED), statuses);
        assertFalse(AppLoginManager.isUserLoggedIn());

        // Neither attempt touches the anonymous player in the cache or the cloud.
        assertEquals(anonymousId, cache.getUserId(activity));
        assertFalse(cache.getLoginCompleted(activity));
        assertTrue(read(cloud.getUser(anonymousId)).exists());
    }

    @Test
    public void failedReadsAfterTheSignInReportAFailedLoginAndSignOut() throws Exception {
        String anonymousId = cache.getUserId(activity);

        // the profile request fails: the Graph server knows no such account
        LoginManager.useAccount("100000000000009");
        login();
        assertEquals(Arrays.asList(LoginStatus.START_FACEBOOK_LOGIN, LoginStatus.GET_FACEBOOK_USER_PROFILE,
                LoginStatus.LOGIN_FAILED), statuses);
        assertFalse(AppLoginManager.isUserLoggedIn());
        // Clears the account set above before the second attempt.
        LoginManager.useAccount(null);

        // the stored account's details can't be read, as on a network error
        storeAccountInCloud();
        // Facade's private cloudFacade field is replaced with a CloudFacade subclass. Only
        // getUserDetails is overridden, and it returns an already failed task; every other call
        // keeps CloudFacade's behaviour.
        Field cloudField = Facade.class.getDeclaredField("cloudFacade");
        cloudField.setAccessible(true);
        cloudField.set(Facade.getInstance(), new CloudFacade() {
            @Override
            public Task<DocumentSnapshot> getUserDetails(String id) {
                return Tasks.forException(new Exception("UNAVAILABLE"));
            }
        });
        // The finally block restores the saved facade even if login throws, so the swap never
        // outlives this call.
        try {
            login();
        } finally {
            cloudField.set(Facade.getInstance(), cloud);
        }
        // Only the last status is asserted here.
        assertEquals(LoginStatus.LOGIN_FAILED, statuses.get(statuses.size() - 1));
        assertFalse(AppLoginManager.isUserLoggedIn());

        assertEquals(anonymousId, cache.getUserId(activity));
        assertFalse(cache.getLoginCompleted(activity));
        assertTrue(read(cloud.getUser(anonymousId)).exists());
    }

    @Test
    public void logoutCreditsUncollectedRewardsToTheAccountAndStartsANewAnonymousPlayer() {
        // No account exists in the cloud, so this login uploads the local player as it stands.
        login();
        String uid = cache.getUserId(activity);
        // a game reached three total clicks levels (250 + 600 + 400 coins and one slow motion)
        cache.setCoins(activity, 730);
        cache.setAchievementTotalClicks(activity, 9500);

        List<LogoutStatus> logoutStatuses = logout(false);

        // With delete false, the rewards are collected before the logout starts.
        assertEquals(Arrays.asList(LogoutStatus.COLLECT_ALL_ACHIEVEMENTS, LogoutStatus.START_LOGOUT,
                LogoutStatus.LOGOUT_SUCCEEDED), logoutStatuses);
        UserDetails details = read(cloud.getUserDetails(uid)).toObject(UserDetails.class);
        assertEquals(730 + 1250, details.getCoins());
        // The test expects the account's slow-motion count before logout, 2, plus the single
        // reward.
        assertEquals(2 + 1, details.getSlowMotionCount());
        assertEquals(ROBIN, read(cloud.getUser(uid)).toObject(User.class).getName());
        assertNewAnonymousPlayer(uid);
    }

    @Test
    public void logoutWithDeleteRemovesTheAccountsCloudData() {
        playLocally();
        login();
        String uid = cache.getUserId(activity);
        // Adds this player's buckets to the leaderboard at 1 each, so the deletion can be seen
        // taking them to 0.
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        cloud.incrementClicks(batch, 120);
        cloud.incrementSpeed(batch, 9);
        batch.commit();
        Tests.settle();

        List<LogoutStatus> logoutStatuses = logout(true);

        // With delete true, no collecting step comes before the logout.
        assertEquals(Arrays.asList(LogoutStatus.START_LOGOUT, LogoutStatus.LOGOUT_SUCCEEDED), logoutStatuses);
        assertFalse(read(cloud.getUser(uid)).exists());
        assertFalse(read(cloud.getUserDetails(uid)).exists());
        assertFalse(read(cloud.getUserAchievements(uid)).exists());
        assertEquals(0, count(cloud.getGreaterThanClicks(0), 120));
        assertEquals(0, count(cloud.getGreaterThanSpeed(0), 9));
        assertNewAnonymousPlayer(uid);
    }

    private List<LogoutStatus> logout(boolean delete) {
        List<LogoutStatus> logoutStatuses = new ArrayList<>();
        // The listener appends each status in the order reported; the settle then lets the whole
        // sequence finish.
        AppLoginManager.logout(activity, delete, logoutStatuses::add);
        Tests.settle();
        return logoutStatuses;
    }

    private void assertNewAnonymousPlayer(String oldId) {
        assertFalse(AppLoginManager.isUserLoggedIn());
        assertFalse(cache.getLoginCompleted(activity));
        String id = cache.getUserId(activity);
        assertNotNull(id);
        assertNotEquals(oldId, id);
        String name = cache.getUserName(activity);
        // The name must be the player string, an underscore and five digits from 10000 to 99999.
        // The name itself is the assert message, so a failure shows it.
        assertTrue(name, name.matches(activity.getString(R.string.player) + "_[1-9][0-9]{4}"));
        // the local player starts over
        assertEquals(1000, cache.getCoins(activity));
        assertEquals(0, cache.getUserBestClicks(activity));
        assertNull(cache.getUserPicture(activity));
        User user = read(cloud.getUser(id)).toObject(User.class);
        assertEquals(name, user.getName());
        assertEquals("ALIEN_1", user.getCharacter());
        assertEquals(0, user.getBestClicks());
        assertEquals(0, user.getBestSpeed());
    }

    /**
     * The local player as the game leaves it after some play.
     */
    private void playLocally() {
        // The values are set to distinct numbers, so each field the login copies to the cloud can
        // be checked on its own.
        cache.setUserBestClicks(activity, 120);
        cache.setUserBestSpeed(activity, 9);
        cache.setCoins(activity, 730);
        cache.setSlowMotionAbilityCount(activity, 5);
        cache.setGoldenSquareAbilityCount(activity, 6);
        cache.setExtraTimeAbilityCount(activity, 7);
        cache.setStarsIconLevel(activity, 2);
        cache.setFruitsIconLevel(activity, 3);
        cache.setCandiesIconLevel(activity, 4);
        cache.setAnimalsIconLevel(activity, 5);
        cache.setBeachIconLevel(activity, 6);
        cache.setCharacters(activity, new HashSet<>(Arrays.asList("ALIEN_1", "ALIEN_2")));
        cache.setActiveCharacter(activity, "ALIEN_2");
        cache.setAchievementGameClicks(activity, 11);
        cache.setAchievementTotalClicks(activity, 1500);
        cache.setAchievementGameSpeed(activity, 12);
        cache.setAchievementSequenceCombo(activity, 13);
        cache.setAchievementGameCombo(activity, 14);
    }

    /**
     * As the screens ask for it: through the activity's LoginViewModel, which MainActivity observes.
     */
    private void login() {
        // Cleared so that each test's list starts at this login's START_FACEBOOK_LOGIN.
        statuses.clear();
        new ViewModelProvider(activity).get(LoginViewModel.class).setLoginByFacebookClicked(statuses::add);
        Tests.settle();
    }

    /**
     * What the Facebook account already has in the cloud from another device; returns its uid.
     */
    private String storeAccountInCloud() {
        // Signs in only to learn the uid this credential maps to, then signs out so the test
        // starts signed out. The tests expect the later login to arrive at the same uid.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token-100000000000001"));
        Tests.settle();
        String uid = FirebaseAuth.getInstance().getUid();
        FirebaseAuth.getInstance().signOut();

        User user = new User();
        // The name differs from the profile's name, so the tests can check which name the login
        // keeps.
        user.setName("Robin Old");
        user.setFacebookId("100000000000001");
        user.setBestClicks(300);
        user.setBestSpeed(15);
        user.setCharacter("ALIEN_3");
        UserDetails details = new UserDetails();
        details.setCoins(2000);
        details.setSlowMotionCount(1);
        details.setGoldenSquareCount(0);
        details.setExtraTimeCount(3);
        details.setStarsLevel(4);
        details.setFruitLevel(1);
        details.setCandiesLevel(1);
        details.setAnimalsLevel(1);
        details.setBeachLevel(1);
        details.setCharacters(Arrays.asList("ALIEN_1", "ALIEN_3"));
        UserAchievements achievements = new UserAchievements();
        achievements.setGameClicks(40);
        achievements.setTotalClicks(5000);
        // One batch writes all three documents under the uid in a single commit.
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        cloud.setUser(batch, uid, user);
        cloud.setUserDetails(batch, uid, details);
        cloud.setUserAchievements(batch, uid, achievements);
        batch.commit();
        Tests.settle();
        return uid;
    }

    /**
     * Both players' best scores on the leaderboard counts, as their games left them.
     */
    private void countScores() {
        // Raises by one each of the buckets 120, 9, 300 and 15. After this,
        // count(getGreaterThanClicks(0), 300) returns 1.
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        cloud.incrementClicks(batch, 120);
        cloud.incrementSpeed(batch, 9);
        cloud.incrementClicks(batch, 300);
        cloud.incrementSpeed(batch, 15);
        batch.commit();
        Tests.settle();
    }

    private static int count(Task<QuerySnapshot> scores, int value) {
        // The query task was already started when the argument was evaluated; the settle lets it
        // complete before getResult.
        Tests.settle();
        for (DocumentSnapshot document : scores.getResult().getDocuments()) {
            Score score = document.toObject(Score.class);
            if (score.getValue() == value) {
                return score.getCount();
            }
        }
        // A missing bucket counts as 0, so a removed bucket document and a zero count give the
        // same answer.
        return 0;
    }

    private static Dialog findDialog() {
        // The shown-dialog list can include dialogs already dismissed; the isShowing check skips
        // them, along with dialogs of other types.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FacebookUserExistDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog shownDialog() {
        Dialog dialog = findDialog();
        assertNotNull("FacebookUserExistDialog is not shown", dialog);
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Taps the choice's button as the player does.
     */
    private static void choose(Dialog dialog, int buttonId) {
        // Unlike the dialog helper in the profile test, the performClick result is not asserted;
        // the settle lets the chosen side's writes finish.
        dialog.findViewById(buttonId).findViewById(R.id.btn_image).performClick();
        Tests.settle();
    }

    private static DocumentSnapshot read(Task<DocumentSnapshot> task) {
        // Callers pass a task already started on the cloud facade; settling first keeps getResult
        // from reading an unfinished task.
        Tests.settle();
        return task.getResult();
    }
}
