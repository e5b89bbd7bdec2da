/*
 * Contract for the user records: id generation, whole-document set in batched and immediate forms,
 * single-field updates, and a single read and a batched delete. It also covers paged leaderboard
 * reads by best clicks or best speed, either across all users or only among a given list of
 * facebookId values.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.entities.User;

import java.util.List;

public interface UserCollectionIfc {
    String generateUserId();

    void setUser(WriteBatch batch, String userId, User user);

    Task<Void> setUser(String userId, User user);

    Task<Void> updateUserName(String userId, String name);

    void updateBestClicks(WriteBatch batch, String userId, int bestClicks);

    void updateBestSpeed(WriteBatch batch, String userId, int bestSpeed);

    Task<Void> updateCharacter(String userId, String character);

    /**
     * Pass null as lastSnapshot for the first page, and the last document of the previous page
     * after that.
     */
    Task<QuerySnapshot> getTopClicksStartAfter(DocumentSnapshot lastSnapshot, int limit);

    Task<QuerySnapshot> getTopSpeedStartAfter(DocumentSnapshot lastSnapshot, int limit);

    Task<QuerySnapshot> getFriendClicksStartAfter(DocumentSnapshot lastSnapshot, List<String> userFacebookIds, int limit);

    Task<QuerySnapshot> getFriendSpeedStartAfter(DocumentSnapshot lastSnapshot, List<String> userFacebookIds, int limit);

    Task<DocumentSnapshot> getUser(String userId);

    void deleteUser(WriteBatch batch, String userId);
}
