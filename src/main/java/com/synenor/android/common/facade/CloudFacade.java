/*
 * Puts the app's cloud database operations behind one object, forwarding each call to a
 * per-collection helper for gifts, clicks, speed, users, user details or user achievements.
 * Methods that take a Firestore WriteBatch pass the caller's batch to the helper and return
 * nothing. Methods that return a Task hand back the helper's Task unchanged for the caller to
 * observe. getGift reports through a GiftListener instead. The facade adds no logic of its own and
 * holds no state beyond the six helper references.
 */
package com.synenor.android.common.facade;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.collections.ClickCollection;
import com.synenor.android.server.firestore.collections.GiftCollection;
import com.synenor.android.server.firestore.collections.SpeedCollection;
import com.synenor.android.server.firestore.collections.UserAchievementsCollection;
import com.synenor.android.server.firestore.collections.UserCollection;
import com.synenor.android.server.firestore.collections.UserDetailsCollection;
import com.synenor.android.server.firestore.entities.User;
import com.synenor.android.server.firestore.entities.UserAchievements;
import com.synenor.android.server.firestore.entities.UserDetails;
import com.synenor.android.server.firestore.listeners.GiftListener;

import java.util.List;

public class CloudFacade implements CloudFacadeIfc {
    /**
     * Each helper is created with the facade and never replaced, so one CloudFacade always works
     * through the same six collection objects.
     */
    private UserCollection userCollection = new UserCollection();
    private UserDetailsCollection userDetailsCollection = new UserDetailsCollection();
    private ClickCollection clickCollection = new ClickCollection();
    private SpeedCollection speedCollection = new SpeedCollection();
    private GiftCollection giftCollection = new GiftCollection();
    private UserAchievementsCollection userAchievementsCollection = new UserAchievementsCollection();

    /**
     * This is the only callback-style call here: results arrive through the listener rather than a
     * returned Task, so there is nothing to chain.
     */
    @Override
    public void getGift(GiftListener listener) {
        giftCollection.getGift(listener);
    }

    /**
     * The code string is passed on with no null or empty check in this class.
     */
    @Override
    public Task<Void> setGiftCode(String code) {
        return giftCollection.setGiftCode(code);
    }

    @Override
    public Task<QuerySnapshot> getGreaterThanClicks(int clicks) {
        return clickCollection.getGreaterThanClicks(clicks);
    }

    /**
     * The caller owns the batch. Firestore applies a batch's writes together on commit or not at
     * all, so decrementClicks(batch, 40), incrementClicks(batch, 55) and updateBestClicks(batch,
     * id, 55) sharing one batch take effect as a unit.
     */
    @Override
    public void incrementClicks(WriteBatch writeBatch, int clicks) {
        clickCollection.incrementClicks(writeBatch, clicks);
    }

    @Override
    public void decrementClicks(WriteBatch writeBatch, int oldClicks) {
        clickCollection.decrementClicks(writeBatch, oldClicks);
    }

    /**
     * The speed methods mirror the click methods one for one, working against SpeedCollection
     * instead of ClickCollection.
     */
    @Override
    public Task<QuerySnapshot> getGreaterThanSpeed(int speed) {
        return speedCollection.getGreaterThanSpeed(speed);
    }

    @Override
    public void incrementSpeed(WriteBatch writeBatch, int speed) {
        speedCollection.incrementSpeed(writeBatch, speed);
    }

    @Override
    public void decrementSpeed(WriteBatch writeBatch, int oldSpeed) {
        speedCollection.decrementSpeed(writeBatch, oldSpeed);
    }

    /**
     * Returns a String directly, with no Task, so the id can be known before it is passed to the
     * batch-based user, details and achievements writes.
     */
    @Override
    public String generateUserId() {
        return userCollection.generateUserId();
    }

    /**
     * There are two setUser overloads. This one works on the caller's batch, while the one below
     * returns its own Task and cannot be grouped with other writes.
     */
    @Override
    public void setUser(WriteBatch writeBatch, String id, User document) {
        userCollection.setUser(writeBatch, id, document);
    }

    @Override
    public Task<Void> setUser(String id, User document) {
        return userCollection.setUser(id, document);
    }

    @Override
    public Task<Void> updateUserName(String id, String name) {
        return userCollection.updateUserName(id, name);
    }

    @Override
    public void updateBestClicks(WriteBatch writeBatch, String id, int bestClicks) {
        userCollection.updateBestClicks(writeBatch, id, bestClicks);
    }

    @Override
    public void updateBestSpeed(WriteBatch writeBatch, String id, int bestSpeed) {
        userCollection.updateBestSpeed(writeBatch, id, bestSpeed);
    }

    @Override
    public Task<Void> updateCharacter(String id, String character) {
        return userCollection.updateCharacter(id, character);
    }

    /**
     * The snapshot and limit go to UserCollection unchanged. There is no null check on snapshot
     * here, so UserCollection alone decides what a null cursor means.
     */
    @Override
    public Task<QuerySnapshot> getTopClicksStartAfter(DocumentSnapshot snapshot, int limit) {
        return userCollection.getTopClicksStartAfter(snapshot, limit);
    }

    @Override
    public Task<QuerySnapshot> getTopSpeedStartAfter(DocumentSnapshot snapshot, int limit) {
        return userCollection.getTopSpeedStartAfter(snapshot, limit);
    }

    /**
     * The ids list is forwarded as the caller's own List object, and its size is not checked in
     * this class.
     */
    @Override
    public Task<QuerySnapshot> getFriendClicksStartAfter(
            DocumentSnapshot snapshot, List<String> ids, int limit) {
        return userCollection.getFriendClicksStartAfter(snapshot, ids, limit);
    }

    @Override
    public Task<QuerySnapshot> getFriendSpeedStartAfter(
            DocumentSnapshot snapshot, List<String> ids, int limit) {
        return userCollection.getFriendSpeedStartAfter(snapshot, ids, limit);
    }

    @Override
    public Task<DocumentSnapshot> getUser(String id) {
        return userCollection.getUser(id);
    }

    /**
     * deleteUser, deleteUserDetails and deleteUserAchievements all take a batch, so one id's three
     * documents can be removed in a single commit.
     */
    @Override
    public void deleteUser(WriteBatch writeBatch, String id) {
        userCollection.deleteUser(writeBatch, id);
    }

    @Override
    public void setUserDetails(WriteBatch writeBatch, String id, UserDetails document) {
        userDetailsCollection.setUserDetails(writeBatch, id, document);
    }

    @Override
    public Task<DocumentSnapshot> getUserDetails(String id) {
        return userDetailsCollection.getUserDetails(id);
    }

    /**
     * Takes a whole UserDetails rather than single values, and UserDetailsCollection picks which
     * of its fields are written.
     */
    @Override
    public Task<Void> updateAbilities(String id, UserDetails userDetails) {
        return userDetailsCollection.updateAbilities(id, userDetails);
    }

    @Override
    public Task<Void> updateIcons(String id, UserDetails userDetails) {
        return userDetailsCollection.updateIcons(id, userDetails);
    }

    /**
     * This is a standalone Task write. Unlike the batch methods, it offers no way to join other
     * writes through this facade.
     */
    @Override
    public Task<Void> updateCoins(String id, int coins) {
        return userDetailsCollection.updateCoins(id, coins);
    }

    @Override
    public Task<Void> updateSlowMotionCount(String id, int slowMotionCount) {
        return userDetailsCollection.updateSlowMotionCount(id, slowMotionCount);
    }

    @Override
    public Task<Void> updateGoldenSquareCount(String id, int goldenSquareCount) {
        return userDetailsCollection.updateGoldenSquareCount(id, goldenSquareCount);
    }

    @Override
    public Task<Void> updateExtraTimeCount(String id, int extraTimeCount) {
        return userDetailsCollection.updateExtraTimeCount(id, extraTimeCount);
    }

    /**
     * The coin value and the new character travel together in one call to UserDetailsCollection.
     */
    @Override
    public Task<Void> addCharacter(String id, int coins, String character) {
        return userDetailsCollection.addCharacter(id, coins, character);
    }

    @Override
    public void deleteUserDetails(WriteBatch writeBatch, String id) {
        userDetailsCollection.deleteUserDetails(writeBatch, id);
    }

    @Override
    public Task<DocumentSnapshot> getUserAchievements(String id) {
        return userAchievementsCollection.getUserAchievements(id);
    }

    @Override
    public void setUserAchievements(WriteBatch writeBatch, String id, UserAchievements document) {
        userAchievementsCollection.setUserAchievements(writeBatch, id, document);
    }

    /**
     * The achievement update methods are each independent Task writes, one value per call.
     */
    @Override
    public Task<Void> updateTotalClicks(String id, int totalClicks) {
        return userAchievementsCollection.updateTotalClicks(id, totalClicks);
    }

    @Override
    public Task<Void> updateGameClicks(String id, int gameClicks) {
        return userAchievementsCollection.updateGameClicks(id, gameClicks);
    }

    @Override
    public Task<Void> updateGameSpeed(String id, int gameSpeed) {
        return userAchievementsCollection.updateGameSpeed(id, gameSpeed);
    }

    @Override
    public Task<Void> updateSequenceCombo(String id, int sequenceCombo) {
        return userAchievementsCollection.updateSequenceCombo(id, sequenceCombo);
    }

    @Override
    public Task<Void> updateGameCombo(String id, int gameCombo) {
        return userAchievementsCollection.updateGameCombo(id, gameCombo);
    }

    @Override
    public void deleteUserAchievements(WriteBatch writeBatch, String id) {
        userAchievementsCollection.deleteUserAchievements(writeBatch, id);
    }
}
