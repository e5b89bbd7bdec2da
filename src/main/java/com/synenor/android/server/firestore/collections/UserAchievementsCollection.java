/*
 * Stores one achievements document per user id in the users_achievements Firestore collection.
 * Creation and deletion are staged on the caller's WriteBatch so they commit together with the
 * caller's other writes. Each update method writes one field immediately and returns the Task.
 * Because Firestore update fails on a missing document, the batch that sets the achievements must
 * have committed before any update call.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.entities.UserAchievements;

/*
   Handle user achievements collection
    - user id as key
 */
public class UserAchievementsCollection implements UserAchievementsCollectionIfc
{
    private static final String NAME = "users_achievements";

    @Override
    public Task<DocumentSnapshot> getUserAchievements(String userId)
    {
        // A missing document still completes successfully, with a snapshot whose exists() is
        // false.
        return getUserAchievementsCollection().document(userId).get();
    }

    @Override
    public void setUserAchievements(WriteBatch batch, String userId, UserAchievements userAchievements)
    {
        // set without SetOptions replaces the whole document, dropping any fields the object does
        // not carry.
        batch.set(getUserAchievementsCollection().document(userId), userAchievements);
    }

    @Override
    public Task<Void> updateTotalClicks(String userId, int totalClicks)
    {
        // The stored field is overwritten, not added to, so the caller passes the new total.
        return getUserAchievementsCollection().document(userId)
                .update("totalClicks", totalClicks);
    }

    @Override
    public Task<Void> updateGameClicks(String userId, int gameClicks)
    {
        return getUserAchievementsCollection().document(userId)
                .update("gameClicks", gameClicks);
    }

    @Override
    public Task<Void> updateGameSpeed(String userId, int gameSpeed)
    {
        return getUserAchievementsCollection().document(userId)
                .update("gameSpeed", gameSpeed);
    }

    @Override
    public Task<Void> updateSequenceCombo(String userId, int sequenceCombo)
    {
        return getUserAchievementsCollection().document(userId)
                .update("sequenceCombo", sequenceCombo);
    }

    @Override
    public Task<Void> updateGameCombo(String userId, int gameCombo) {
        return getUserAchievementsCollection().document(userId)
                .update("gameCombo", gameCombo);
    }

    @Override
    public void deleteUserAchievements(WriteBatch batch, String userId) {
        // Staged only; Firestore does not treat deleting an absent document as an error.
        batch.delete(getUserAchievementsCollection().document(userId));
    }

    private CollectionReference getUserAchievementsCollection() {
        return FirebaseFirestore.getInstance().collection(NAME);
    }
}
