/*
 * Moves a player between an anonymous, locally generated identity and a Facebook-backed Firebase
 * identity, keeping the Firestore documents and the local cache reached through Facade in step.
 * Logout builds a fresh anonymous User. It then either deletes the old account's documents in one
 * write batch, or first uploads any uncollected achievement reward, and in both cases writes the
 * new user; the cache is reset and both SDKs signed out only once that write succeeds. Login
 * chains Facebook login, Firebase credential sign-in, a Graph profile request and a lookup of the
 * Firebase uid's user document, then merges local and cloud progress according to the player's
 * choice. Callers follow each flow through the status listeners, which end with a succeeded,
 * failed or canceled status.
 */
package com.synenor.android.client.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.R;
import com.synenor.android.client.ui.achievements.items.AchievementReward;
import com.synenor.android.client.ui.user.dialogs.FacebookUserExistDialog;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.User;
import com.synenor.android.server.firestore.entities.UserAchievements;
import com.synenor.android.server.firestore.entities.UserDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and nested types. The state it works on lives in FirebaseAuth, in
 * Firestore and in the Facade cache, so calls made from different screens act on the same session.
 */
public class AppLoginManager {

    /**
     * The first status is delivered synchronously from startLoginWithFacebookFlow; later ones
     * arrive from SDK and task completion callbacks.
     */
    public interface LoginStatusUpdateListener {
        void onLoginStatusUpdated(LoginStatus status);
    }

    /**
     * Goes only by the Firebase session, so a cached user id without a signed-in Firebase user
     * counts as logged out.
     */
    public static boolean isUserLoggedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Replaces the current account with a fresh anonymous one. The new id and name are made up
     * front, so the cloud write and the cache update after it use identical values. With delete
     * true, the old account's documents are removed and its best scores are passed to the
     * decrement calls. Otherwise any pending achievement reward is banked into the old account
     * first.
     */
    public static void logout(final Context context, boolean delete, final LogoutStatusUpdateListener listener) {
        // Nothing is written under this id until the new user document is saved by one of the two
        // paths below.
        final String userId = Facade.getInstance().cloud().generateUserId();
        final String userName = generateUserName(context);

        // Default profile for the new anonymous user: zero best scores and the ALIEN_1 character,
        // so it starts with no progress.
        final User user = new User();
        user.setName(userName);
        user.setCharacter(com.synenor.android.client.models.Character.ALIEN_1.name());
        user.setBestClicks(0);
        user.setBestSpeed(0);

        // Shared final step for both paths. Local state is touched only after the new user
        // document is written, so a failed write leaves the cache pointing at the old account.
        OnCompleteListener<Void> onUserCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // The new id and name are stored after the clear, so they remain whatever the
                    // clear removes; keep this order.
                    Facade.getInstance().cache().clearAppUserSettings(context);
                    Facade.getInstance().cache().setUserId(context, userId);
                    Facade.getInstance().cache().setUserName(context, userName);
                    Facade.getInstance().cache().setLoginCompleted(context, false);
                    // Signing out of Facebook and Firebase comes after the cache switch, so
                    // isUserLoggedIn turns false only once the anonymous identity is in place.
                    signOut();
                    listener.onLogoutStatusUpdated(LogoutStatus.LOGOUT_SUCCEEDED);
                } else {
                    listener.onLogoutStatusUpdated(LogoutStatus.LOGOUT_FAILED);
                }
            }
        };

        // The delete flag picks between removing the old account and keeping it with its reward
        // banked; both hand the same completion handler on.
        if (delete) {
            deleteUser(context, userId, user, onUserCompleteListener, listener);
        } else {
            logout(context, userId, user, onUserCompleteListener, listener);
        }
    }

    /**
     * Removes the outgoing account's cloud data and creates the anonymous user in a single
     * WriteBatch, so Firestore applies all of it or none of it; the result goes to
     * onUserCompleteListener. No achievement reward is collected on this path.
     */
    private static void deleteUser(final Context context, String userId, User user,  OnCompleteListener<Void> onUserCompleteListener,
                                   LogoutStatusUpdateListener listener) {
        // START_LOGOUT is reported before anything is queued; this path never sends
        // COLLECT_ALL_ACHIEVEMENTS.
        listener.onLogoutStatusUpdated(LogoutStatus.START_LOGOUT);

        WriteBatch batch = FirebaseFirestore.getInstance().batch();

        // The cached best scores are the amounts passed to the decrement calls. A zero skips the
        // call: with bestClicks 250 and bestSpeed 0, only decrementClicks(batch, 250) is queued.
        int bestClicks = Facade.getInstance().cache().getUserBestClicks(context);
        int bestSpeed = Facade.getInstance().cache().getUserBestSpeed(context);

        if (bestClicks != 0) {
            Facade.getInstance().cloud().decrementClicks(batch, bestClicks);
        }
        if (bestSpeed != 0) {
            Facade.getInstance().cloud().decrementSpeed(batch, bestSpeed);
        }

        // The old uid comes from the cache rather than FirebaseAuth, because the cache still holds
        // the outgoing id here; it is overwritten only in the completion handler.
        String oldUid = Facade.getInstance().cache().getUserId(context);
        Facade.getInstance().cloud().deleteUserAchievements(batch, oldUid);
        Facade.getInstance().cloud().deleteUserDetails(batch, oldUid);
        Facade.getInstance().cloud().deleteUser(batch, oldUid);

        // The replacement user goes into the same batch, so the old account's documents are never
        // deleted without the new user being written.
        Facade.getInstance().cloud().setUser(batch, userId, user);

        // A failed commit leaves both cloud and cache as they were and ends with LOGOUT_FAILED.
        batch.commit().addOnCompleteListener(onUserCompleteListener);
    }

    /**
     * Keeps the old account's documents, but first banks any uncollected achievement reward into
     * the cached and cloud ability counts. The new user is then written with a plain setUser call,
     * outside any batch, and the final status comes from onUserCompleteListener.
     */
    private static void logout(Context context, final String userId, final User user, final OnCompleteListener<Void> onUserCompleteListener,
                               final LogoutStatusUpdateListener listener) {

        // With zero achievements, the new user is written straight away; otherwise the total
        // reward is checked, and an empty reward also skips the upload.
        int count = AchievementHelper.getAchievementCount(context);

        if (count > 0) {
            AchievementReward reward = AchievementHelper.getTotalReward(context);

            if (!reward.isEmpty()) {
                // Each count is read, increased by the reward and written back to the cache. For
                // example, 3 slow-motion uses plus a reward of 2 stores 5.
                int slowMotion = Facade.getInstance().cache().getSlowMotionAbilityCount(context);
                slowMotion += reward.getSlowMotion();
                Facade.getInstance().cache().setSlowMotionAbilityCount(context, slowMotion);

                int goldenSquare = Facade.getInstance().cache().getGoldenSquareAbilityCount(context);
                goldenSquare += reward.getGoldenSquare();
                Facade.getInstance().cache().setGoldenSquareAbilityCount(context, goldenSquare);

                int extraTime = Facade.getInstance().cache().getExtraTimeAbilityCount(context);
                extraTime += reward.getExtraTime();
                Facade.getInstance().cache().setExtraTimeAbilityCount(context, extraTime);

                int coins = Facade.getInstance().cache().getCoins(context);
                coins += reward.getCoins();
                Facade.getInstance().cache().setCoins(context, coins);

                // Snapshot of the totals after crediting. The failure branch subtracts the reward
                // from these same values, which restores the counts from before the credit: 5
                // minus 2 gives back 3.
                UserDetails details = new UserDetails();
                details.setCoins(Facade.getInstance().cache().getCoins(context));
                details.setSlowMotionCount(Facade.getInstance().cache().getSlowMotionAbilityCount(context));
                details.setGoldenSquareCount(Facade.getInstance().cache().getGoldenSquareAbilityCount(context));
                details.setExtraTimeCount(Facade.getInstance().cache().getExtraTimeAbilityCount(context));

                // On this path COLLECT_ALL_ACHIEVEMENTS comes before START_LOGOUT, so listeners
                // see both, in that order.
                listener.onLogoutStatusUpdated(LogoutStatus.COLLECT_ALL_ACHIEVEMENTS);

                // The new anonymous user is written only after the reward upload succeeds. If the
                // upload fails, logout stops, the credit is taken back and nothing local is cleared.
                Facade.getInstance().cloud().updateAbilities(Facade.getInstance().cache().getUserId(context), details).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> abilitiesUpdateTask) {
                        // START_LOGOUT is sent only after the upload is accepted, and the final
                        // status then comes from onUserCompleteListener.
                        if (abilitiesUpdateTask.isSuccessful()) {
                            listener.onLogoutStatusUpdated(LogoutStatus.START_LOGOUT);
                            Facade.getInstance().cloud().setUser(userId, user).addOnCompleteListener(onUserCompleteListener);
                        } else {
                            // The reward stays uncollected, so the counts go back to what they were.
                            Facade.getInstance().cache().setSlowMotionAbilityCount(context, details.getSlowMotionCount() - reward.getSlowMotion());
                            Facade.getInstance().cache().setGoldenSquareAbilityCount(context, details.getGoldenSquareCount() - reward.getGoldenSquare());
                            Facade.getInstance().cache().setExtraTimeAbilityCount(context, details.getExtraTimeCount() - reward.getExtraTime());
                            Facade.getInstance().cache().setCoins(context, details.getCoins() - reward.getCoins());
                            listener.onLogoutStatusUpdated(LogoutStatus.LOGOUT_FAILED);
                        }
                    }
                });
            } else {
                // Achievements exist but nothing is left to collect, so the new user is written
                // directly.
                listener.onLogoutStatusUpdated(LogoutStatus.START_LOGOUT);
                Facade.getInstance().cloud().setUser(userId, user).addOnCompleteListener(onUserCompleteListener);
            }
        } else {
            // No achievements at all: same direct write as the empty-reward case.
            listener.onLogoutStatusUpdated(LogoutStatus.START_LOGOUT);
            Facade.getInstance().cloud().setUser(userId, user).addOnCompleteListener(onUserCompleteListener);
        }
    }

    /**
     * Builds a display name from the localized player string and a random number; uniqueness is
     * not checked here.
     */
    public static String generateUserName(Context context) {
        int from = 10000, to = 100000;
        // nextInt(90000) gives 0 to 89999, and adding 10000 gives 10000 to 99999, so the suffix
        // always has five digits. A draw of 2345 yields the player string followed by _12345.
        int userNick = new Random().nextInt((to - from)) + from;
        return String.format("%s_%d", context.getString(R.string.player), userNick);
    }

    /**
     * START_FACEBOOK_LOGIN through UPDATE_USER_DATA are intermediate stages reported in
     * declaration order; SHOWING_USER_SELECTING_DIALOG appears only when a user document already
     * exists. The last three end the flow.
     */
    public enum LoginStatus {

        START_FACEBOOK_LOGIN,
        GET_FACEBOOK_USER_PROFILE,
        SEARCH_EXISTING_USER,
        SHOWING_USER_SELECTING_DIALOG,
        UPDATE_USER_DATA,
        LOGIN_SUCCEEDED,
        LOGIN_CANCELED,
        LOGIN_FAILED;

        public boolean isSucceeded() {
            return this == LOGIN_SUCCEEDED;
        }

        /**
         * Groups the two final non-success states so callers can handle them alike.
         */
        public boolean isCanceledOrFailed() {
            return this == LoginStatus.LOGIN_CANCELED || this == LoginStatus.LOGIN_FAILED;
        }
    }

    /**
     * Ends both sessions, the Facebook SDK login and the Firebase user. Each failure branch after
     * the Firebase sign-in step calls it, so a half-finished login does not leave isUserLoggedIn
     * true.
     */
    public static void signOut() {
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Starts Facebook login and drives the whole sign-in chain from its callback; the caller must
     * forward its activity results to callbackManager, or the callback never runs. Local progress
     * belongs to the cached anonymous uid, while the Facebook account is keyed by FirebaseAuth's
     * uid after credential sign-in. The flow merges the two sides and finally stores the Firebase
     * uid in the cache.
     */
    public static void startLoginWithFacebookFlow(final Activity activity, CallbackManager callbackManager,
                                                  final LoginStatusUpdateListener listener) {
        // Reported synchronously, before the login UI opens.
        listener.onLoginStatusUpdated(LoginStatus.START_FACEBOOK_LOGIN);

        // The callback is registered before logInWithReadPermissions at the end of the method, so
        // it receives that login's result.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The Facebook access token becomes a Firebase credential; once signed in,
                // FirebaseAuth's uid is the account id for every later read and write in this
                // flow.
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Only a successful Firebase sign-in goes on to the profile request; a
                        // failure signs out of both SDKs in the else branch.
                        if (task.isSuccessful()) {
                            listener.onLoginStatusUpdated(LoginStatus.GET_FACEBOOK_USER_PROFILE);
                            Bundle parameters = new Bundle();
                            // Asks the Graph API only for id, name and a large picture; the
                            // parsing below requires picture.data.url to be present.
                            parameters.putString("fields", "id,name,picture.type(large)");
                            // The request runs through executeAsync with the same access token, so
                            // its callback is the next link of the chain.
                            new GraphRequest(
                                    loginResult.getAccessToken(),
                                    "me",
                                    parameters,
                                    null,
                                    new GraphRequest.Callback() {
                                        public void onCompleted(GraphResponse response) {
                                            try {
                                                JSONObject object = response.getJSONObject();
                                                // A failed request answers no JSON object at all.
                                                if (object == null) {
                                                    throw new JSONException("No profile in the response");
                                                }
                                                // A missing field makes getString or getJSONObject
                                                // throw JSONException, which leads to the sign-out
                                                // and LOGIN_FAILED handler below.
                                                String userId = object.getString("id");
                                                String name = object.getString("name");
                                                JSONObject picture = object.getJSONObject("picture");
                                                JSONObject data = picture.getJSONObject("data");
                                                final String pictureUrl = data.getString("url");

                                                // facebookUser is filled in across later branches:
                                                // the name here, and the scores and character once
                                                // the merge choice is known. It is then written
                                                // under the Firebase uid.
                                                final User facebookUser = new User();
                                                facebookUser.setFacebookId(userId);
                                                facebookUser.setName(name);

                                                // Local progress is captured now, before any cache
                                                // change, so it can be uploaded if the local data
                                                // wins or if no cloud account exists yet.
                                                final UserDetails userDetails = new UserDetails();
                                                userDetails.setCoins(Facade.getInstance().cache().getCoins(activity));
                                                userDetails.setSlowMotionCount(Facade.getInstance().cache().getSlowMotionAbilityCount(activity));
                                                userDetails.setGoldenSquareCount(Facade.getInstance().cache().getGoldenSquareAbilityCount(activity));
                                                userDetails.setExtraTimeCount(Facade.getInstance().cache().getExtraTimeAbilityCount(activity));
                                                userDetails.setStarsLevel(Facade.getInstance().cache().getStarsIconLevel(activity));
                                                userDetails.setFruitLevel(Facade.getInstance().cache().getFruitsIconLevel(activity));
                                                userDetails.setCandiesLevel(Facade.getInstance().cache().getCandiesIconLevel(activity));
                                                userDetails.setAnimalsLevel(Facade.getInstance().cache().getAnimalsIconLevel(activity));
                                                userDetails.setBeachLevel(Facade.getInstance().cache().getBeachIconLevel(activity));

                                                // The cached characters are copied into a new
                                                // ArrayList for the document.
                                                userDetails.setCharacters(new ArrayList<>(Facade.getInstance().cache().getCharacters(activity)));

                                                // Local achievement counters are captured alongside
                                                // the details, for the same two upload cases.
                                                final UserAchievements userAchievements = new UserAchievements();
                                                userAchievements.setGameClicks(Facade.getInstance().cache().getAchievementGameClicks(activity));
                                                userAchievements.setTotalClicks(Facade.getInstance().cache().getAchievementTotalClicks(activity));
                                                userAchievements.setGameSpeed(Facade.getInstance().cache().getAchievementGameSpeed(activity));
                                                userAchievements.setSequenceCombo(Facade.getInstance().cache().getAchievementSequenceCombo(activity));
                                                userAchievements.setGameCombo(Facade.getInstance().cache().getAchievementGameCombo(activity));

                                                listener.onLoginStatusUpdated(LoginStatus.SEARCH_EXISTING_USER);
                                                // Looks up the document under the Firebase uid. If
                                                // it exists, the flow goes to the merge choice;
                                                // otherwise a fresh Facebook account is built from
                                                // local data.
                                                Facade.getInstance().cloud().getUser(FirebaseAuth.getInstance().getUid()).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(Task<DocumentSnapshot> task) {
                                                        if (task.isSuccessful()) {
                                                            if (task.getResult().exists()) {
                                                                listener.onLoginStatusUpdated(LoginStatus.SHOWING_USER_SELECTING_DIALOG);
                                                                // The stored user keeps its scores and character,
                                                                // but takes the current Facebook name before it is
                                                                // handed to the dialog.
                                                                final User user = task.getResult().toObject(User.class);
                                                                user.setName(facebookUser.getName());

                                                                // Applies the chosen side. FACEBOOK keeps the cloud
                                                                // account and then downloads its details and
                                                                // achievements into the cache; LOCAL overwrites the
                                                                // cloud details and achievements with the local
                                                                // ones. Both delete the anonymous user document and
                                                                // write facebookUser in one batch.
                                                                FacebookUserExistDialog.DialogListener dialogListener = new FacebookUserExistDialog.DialogListener() {
                                                                    @Override
                                                                    public void onSelected(FacebookUserExistDialog.SelectType type) {
                                                                        final WriteBatch batch = FirebaseFirestore.getInstance().batch();
                                                                        // Best scores of the side being dropped, passed to
                                                                        // the decrement calls below; any other SelectType
                                                                        // leaves them at 0, so nothing is decremented.
                                                                        int bestClicks = 0;
                                                                        int bestSpeed = 0;

                                                                        // Reads that must finish before the commit. They are
                                                                        // filled only on the FACEBOOK path, and their order,
                                                                        // details then achievements, is relied on by index
                                                                        // later.
                                                                        final List<Task<?>> sources = new ArrayList<>();

                                                                        if (type == FacebookUserExistDialog.SelectType.FACEBOOK) {

                                                                            // With the cloud account kept, the local best scores
                                                                            // are the ones dropped.
                                                                            bestClicks = Facade.getInstance().cache().getUserBestClicks(activity);
                                                                            bestSpeed = Facade.getInstance().cache().getUserBestSpeed(activity);

                                                                            sources.add(Facade.getInstance().cloud().getUserDetails(
                                                                                    FirebaseAuth.getInstance().getUid()));
                                                                            sources.add(Facade.getInstance().cloud().getUserAchievements(
                                                                                    FirebaseAuth.getInstance().getUid()));

                                                                            // facebookUser takes the cloud account's best scores
                                                                            // and character.
                                                                            facebookUser.setBestClicks(user.getBestClicks());
                                                                            facebookUser.setBestSpeed(user.getBestSpeed());
                                                                            facebookUser.setCharacter(user.getCharacter());

                                                                        } else if (type == FacebookUserExistDialog.SelectType.LOCAL) {
                                                                            // With local data chosen, the cloud best scores are
                                                                            // the ones dropped.
                                                                            bestClicks = user.getBestClicks();
                                                                            bestSpeed = user.getBestSpeed();

                                                                            String uid = FirebaseAuth.getInstance().getUid();

                                                                            // The local details and achievements go into the
                                                                            // batch under the Firebase uid, replacing the cloud
                                                                            // ones when it commits.
                                                                            Facade.getInstance().cloud().setUserDetails(
                                                                                    batch, uid, userDetails);
                                                                            Facade.getInstance().cloud().setUserAchievements(
                                                                                    batch, uid, userAchievements);

                                                                            // The account keeps the local best scores and active
                                                                            // character.
                                                                            facebookUser.setBestClicks(Facade.getInstance().cache().getUserBestClicks(activity));
                                                                            facebookUser.setBestSpeed(Facade.getInstance().cache().getUserBestSpeed(activity));
                                                                            facebookUser.setCharacter(Facade.getInstance().cache().getActiveCharacter(activity));
                                                                        }

                                                                        // Zero scores skip the decrement, as on the logout
                                                                        // delete path.
                                                                        if (bestClicks != 0) {
                                                                            Facade.getInstance().cloud().decrementClicks(batch, bestClicks);
                                                                        }
                                                                        if (bestSpeed != 0) {
                                                                            Facade.getInstance().cloud().decrementSpeed(batch, bestSpeed);
                                                                        }

                                                                        // The cached uid still names the anonymous account;
                                                                        // its user document is deleted in the same batch
                                                                        // that writes the new one.
                                                                        String oldUid = Facade.getInstance().cache().getUserId(activity);
                                                                        Facade.getInstance().cloud().deleteUser(batch, oldUid);
                                                                        Facade.getInstance().cloud().setUser(batch, FirebaseAuth.getInstance().getUid(), facebookUser);

                                                                        // Reported before any commit or read wait, on both
                                                                        // paths.
                                                                        listener.onLoginStatusUpdated(LoginStatus.UPDATE_USER_DATA);

                                                                        // Non-empty only for FACEBOOK. The batch is
                                                                        // committed only after both reads succeed, so a
                                                                        // failed read ends the login without any cloud
                                                                        // change.
                                                                        if (!sources.isEmpty()) {
                                                                            Tasks.whenAllComplete(sources).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                                                                                @Override
                                                                                public void onComplete(Task<List<Task<?>>> task) {
                                                                                    // whenAllComplete succeeds even when a member task
                                                                                    // fails, so the count of two and the success of each
                                                                                    // task are checked separately.
                                                                                    if (task.isSuccessful() && task.getResult().size() == 2
                                                                                            && task.getResult().get(0).isSuccessful() && task.getResult().get(1).isSuccessful()) {

                                                                                        final List<Task<?>> resultTasks = task.getResult();

                                                                                        Task<?> detailsTask = resultTasks.get(0);
                                                                                        // Index 0 is the details read and index 1 the
                                                                                        // achievements read, matching the order they were
                                                                                        // added. A null result, or a document Firestore
                                                                                        // finds missing, leaves the value null, and that
                                                                                        // cache section is then skipped.
                                                                                        final UserDetails facebookUserDetails = detailsTask.getResult() != null ?
                                                                                                ((DocumentSnapshot)detailsTask.getResult()).toObject(UserDetails.class) : null;

                                                                                        Task<?> achievementsTask = resultTasks.get(1);
                                                                                        final UserAchievements facebookUserAchievements = achievementsTask.getResult() != null ?
                                                                                                ((DocumentSnapshot)achievementsTask.getResult()).toObject(UserAchievements.class) : null;

                                                                                        // Cache changes wait for the commit, so a failed
                                                                                        // commit leaves local data as it was, apart from the
                                                                                        // sign-out.
                                                                                        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                            @Override
                                                                                            public void onComplete(Task<Void> task) {
                                                                                                if (task.isSuccessful()) {

                                                                                                    // The clear runs first, so the downloaded values
                                                                                                    // written next are not wiped by it.
                                                                                                    Facade.getInstance().cache().clearAppUserSettings(activity);

                                                                                                    // The kept scores and character from facebookUser
                                                                                                    // are written back into the cache.
                                                                                                    Facade.getInstance().cache().setUserBestClicks(activity, facebookUser.getBestClicks());
                                                                                                    Facade.getInstance().cache().setUserBestSpeed(activity, facebookUser.getBestSpeed());
                                                                                                    Facade.getInstance().cache().setActiveCharacter(activity, facebookUser.getCharacter());

                                                                                                    // Skipped when no details came back, leaving those
                                                                                                    // cache entries as the clear left them.
                                                                                                    if (facebookUserDetails != null) {
                                                                                                        Facade.getInstance().cache().setCoins(activity, facebookUserDetails.getCoins());
                                                                                                        Facade.getInstance().cache().setSlowMotionAbilityCount(activity, facebookUserDetails.getSlowMotionCount());
                                                                                                        Facade.getInstance().cache().setGoldenSquareAbilityCount(activity, facebookUserDetails.getGoldenSquareCount());
                                                                                                        Facade.getInstance().cache().setExtraTimeAbilityCount(activity, facebookUserDetails.getExtraTimeCount());

                                                                                                        Facade.getInstance().cache().setStarsIconLevel(activity, facebookUserDetails.getStarsLevel());
                                                                                                        Facade.getInstance().cache().setFruitsIconLevel(activity, facebookUserDetails.getFruitLevel());
                                                                                                        Facade.getInstance().cache().setCandiesIconLevel(activity, facebookUserDetails.getCandiesLevel());
                                                                                                        Facade.getInstance().cache().setAnimalsIconLevel(activity, facebookUserDetails.getAnimalsLevel());
                                                                                                        Facade.getInstance().cache().setBeachIconLevel(activity, facebookUserDetails.getBeachLevel());

                                                                                                        // A null character list from the cloud is stored as
                                                                                                        // an empty set rather than skipped.
                                                                                                        Set<String> set = new HashSet<>();
                                                                                                        if (facebookUserDetails.getCharacters() != null) {
                                                                                                            set.addAll(facebookUserDetails.getCharacters());
                                                                                                        }
                                                                                                        Facade.getInstance().cache().setCharacters(activity, set);
                                                                                                    }

                                                                                                    if (facebookUserAchievements != null) {
                                                                                                        Facade.getInstance().cache().setAchievementGameClicks(activity, facebookUserAchievements.getGameClicks());
                                                                                                        // Each collect value is recomputed from the
                                                                                                        // downloaded count through AchievementHelper rather
                                                                                                        // than read from the cloud.
                                                                                                        Facade.getInstance().cache().setAchievementGameClicksCollect(activity, AchievementHelper.getCurrentGameClicksCollect(facebookUserAchievements.getGameClicks()));

                                                                                                        Facade.getInstance().cache().setAchievementTotalClicks(activity, facebookUserAchievements.getTotalClicks());
                                                                                                        Facade.getInstance().cache().setAchievementTotalClicksCollect(activity, AchievementHelper.getCurrentTotalClickCollect(facebookUserAchievements.getTotalClicks()));

                                                                                                        Facade.getInstance().cache().setAchievementGameSpeed(activity, facebookUserAchievements.getGameSpeed());
                                                                                                        Facade.getInstance().cache().setAchievementGameSpeedCollect(activity, AchievementHelper.getCurrentGameSpeedCollect(facebookUserAchievements.getGameSpeed()));

                                                                                                        Facade.getInstance().cache().setAchievementSequenceCombo(activity, facebookUserAchievements.getSequenceCombo());
                                                                                                        Facade.getInstance().cache().setAchievementSequenceComboCollect(activity, AchievementHelper.getCurrentSequenceComboCollect(facebookUserAchievements.getSequenceCombo()));

                                                                                                        Facade.getInstance().cache().setAchievementGameCombo(activity, facebookUserAchievements.getGameCombo());
                                                                                                        Facade.getInstance().cache().setAchievementGameComboCollect(activity, AchievementHelper.getCurrentGameComboCollect(facebookUserAchievements.getGameCombo()));
                                                                                                    }

                                                                                                    // The cached id switches to the Firebase uid only
                                                                                                    // after the merged data is in place.
                                                                                                    Facade.getInstance().cache().setUserId(activity, FirebaseAuth.getInstance().getUid());
                                                                                                    Facade.getInstance().cache().setUserName(activity, facebookUser.getName());
                                                                                                    Facade.getInstance().cache().setUserPicture(activity, pictureUrl);
                                                                                                    // loginCompleted true marks the cache as belonging
                                                                                                    // to the Facebook account; logout sets it back to
                                                                                                    // false.
                                                                                                    Facade.getInstance().cache().setLoginCompleted(activity, true);
                                                                                                    listener.onLoginStatusUpdated(LoginStatus.LOGIN_SUCCEEDED);
                                                                                                } else {
                                                                                                    signOut();
                                                                                                    listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                                                                                                }
                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        signOut();
                                                                                        listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                                                                                    }
                                                                                }
                                                                            });
                                                                        } else {
                                                                            // LOCAL path: no reads are needed, so the batch
                                                                            // commits right away; the cache keeps its local
                                                                            // progress, and only the identity fields change.
                                                                            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(Task<Void> task) {
                                                                                    if (task.isSuccessful()) {
                                                                                        Facade.getInstance().cache().setUserId(activity, FirebaseAuth.getInstance().getUid());
                                                                                        Facade.getInstance().cache().setUserName(activity, facebookUser.getName());
                                                                                        Facade.getInstance().cache().setUserPicture(activity, pictureUrl);
                                                                                        Facade.getInstance().cache().setLoginCompleted(activity, true);
                                                                                        listener.onLoginStatusUpdated(LoginStatus.LOGIN_SUCCEEDED);
                                                                                    } else {
                                                                                        signOut();
                                                                                        listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                };

                                                                // Without local progress the existing Facebook account is taken as is
                                                                int bestClicks = Facade.getInstance().cache().getUserBestClicks(activity);
                                                                // Only the cached best clicks decide whether the
                                                                // dialog is shown.
                                                                if (bestClicks == 0) {
                                                                    dialogListener.onSelected(FacebookUserExistDialog.SelectType.FACEBOOK);
                                                                } else {
                                                                    // The dialog receives the stored cloud user and the
                                                                    // Facebook picture, and returns the player's choice
                                                                    // through dialogListener.
                                                                    FacebookUserExistDialog dialog = new FacebookUserExistDialog(activity, user, pictureUrl);
                                                                    dialog.setListener(dialogListener);
                                                                    dialog.show();
                                                                }
                                                            } else {
                                                                // No document exists under the Firebase uid, so a
                                                                // new Facebook account is built from local progress.
                                                                // The anonymous user is deleted, and the user,
                                                                // details and achievements are all written under the
                                                                // new uid in one batch; no decrement is queued here.
                                                                WriteBatch batch = FirebaseFirestore.getInstance().batch();

                                                                // The new account takes the local best scores and
                                                                // active character.
                                                                facebookUser.setBestClicks(Facade.getInstance().cache().getUserBestClicks(activity));
                                                                facebookUser.setBestSpeed(Facade.getInstance().cache().getUserBestSpeed(activity));
                                                                facebookUser.setCharacter(Facade.getInstance().cache().getActiveCharacter(activity));

                                                                String oldUid = Facade.getInstance().cache().getUserId(activity);
                                                                Facade.getInstance().cloud().deleteUser(batch, oldUid);
                                                                Facade.getInstance().cloud().setUser(batch, FirebaseAuth.getInstance().getUid(), facebookUser);

                                                                Facade.getInstance().cloud().setUserDetails(
                                                                        batch, FirebaseAuth.getInstance().getUid(), userDetails);
                                                                Facade.getInstance().cloud().setUserAchievements(
                                                                        batch, FirebaseAuth.getInstance().getUid(), userAchievements);

                                                                listener.onLoginStatusUpdated(LoginStatus.UPDATE_USER_DATA);

                                                                // On success only the identity fields change in the
                                                                // cache, since the local progress already is the
                                                                // account's data.
                                                                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            Facade.getInstance().cache().setUserId(activity, FirebaseAuth.getInstance().getUid());
                                                                            Facade.getInstance().cache().setUserName(activity, facebookUser.getName());
                                                                            Facade.getInstance().cache().setUserPicture(activity, pictureUrl);
                                                                            Facade.getInstance().cache().setLoginCompleted(activity, true);
                                                                            listener.onLoginStatusUpdated(LoginStatus.LOGIN_SUCCEEDED);
                                                                        } else {
                                                                            signOut();
                                                                            listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            // The lookup failed; signing out keeps FirebaseAuth
                                                            // from holding a session whose data was never
                                                            // merged.
                                                            signOut();
                                                            listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                                                        }
                                                    }
                                                });

                                            } catch (JSONException e) {
                                                // Covers a missing response object and any missing
                                                // profile field; nothing has been written to the
                                                // cloud yet at this stage.
                                                signOut();
                                                listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                                            }
                                        }
                                    }
                            ).executeAsync();
                        } else {
                            // Firebase rejected the credential, so both SDKs are signed out and a
                            // later attempt starts clean.
                            signOut();
                            listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
                        }
                    }
                });
            }

            // Cancellation ends before Firebase sign-in, so no sign-out is needed.
            @Override
            public void onCancel() {
                listener.onLoginStatusUpdated(LoginStatus.LOGIN_CANCELED);
            }

            // Facebook errors also end before Firebase sign-in and report LOGIN_FAILED without
            // signing out.
            @Override
            public void onError(FacebookException e) {
                listener.onLoginStatusUpdated(LoginStatus.LOGIN_FAILED);
            }
        });
        // Opens the Facebook login UI; its result reaches the callback registered above through
        // callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_friends"));
    }

    /**
     * Logout stages. COLLECT_ALL_ACHIEVEMENTS can come before START_LOGOUT, and the flow ends with
     * LOGOUT_SUCCEEDED or LOGOUT_FAILED.
     */
    public enum LogoutStatus {
        START_LOGOUT,
        COLLECT_ALL_ACHIEVEMENTS,
        LOGOUT_SUCCEEDED,
        LOGOUT_CANCELED,
        LOGOUT_FAILED
    }

    /**
     * Receives logout stages from logout's helpers and from its completion callbacks.
     */
    public interface LogoutStatusUpdateListener {
        void onLogoutStatusUpdated(LogoutStatus status);
    }
}
