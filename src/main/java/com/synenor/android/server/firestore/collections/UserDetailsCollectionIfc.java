/*
 * Contract for per-user detail storage. The two WriteBatch methods only queue work for the caller
 * to commit, while the rest return a Task that completes when the read or write does.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.entities.UserDetails;

public interface UserDetailsCollectionIfc {

    /**
     * Only queues the write on batch, and nothing is sent until the caller commits that batch.
     */
    void setUserDetails(WriteBatch batch, String userId, UserDetails userDetails);

    Task<DocumentSnapshot> getUserDetails(String userId);

    /**
     * Takes a full UserDetails, but implementations may copy only some of its fields.
     */
    Task<Void> updateAbilities(String userId, UserDetails userDetails);

    Task<Void> updateIcons(String userId, UserDetails userDetails);

    Task<Void> updateCoins(String userId, int coins);

    Task<Void> updateSlowMotionCount(String userId, int slowMotionCount);

    Task<Void> updateGoldenSquareCount(String userId, int goldenSquareCount);

    Task<Void> updateExtraTimeCount(String userId, int extraTimeCount);

    Task<Void> addCharacter(String userId, int coins, String character);

    void deleteUserDetails(WriteBatch batch, String userId);

}
