/*
 * Contract for per-user achievement records, each keyed by user id: a create and a delete staged
 * on a batch, a single-document read, and five immediate single-field updates.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.entities.UserAchievements;

public interface UserAchievementsCollectionIfc {
    Task<DocumentSnapshot> getUserAchievements(String userId);

    /**
     * Only staged; nothing is written until the caller commits the batch.
     */
    void setUserAchievements(WriteBatch batch, String userId, UserAchievements userAchievements);

    Task<Void> updateTotalClicks(String userId, int totalClicks);

    Task<Void> updateGameClicks(String userId, int gameClicks);

    Task<Void> updateGameSpeed(String userId, int gameSpeed);

    Task<Void> updateSequenceCombo(String userId, int sequenceCombo);

    Task<Void> updateGameCombo(String userId, int gameCombo);

    void deleteUserAchievements(WriteBatch batch, String userId);
}
