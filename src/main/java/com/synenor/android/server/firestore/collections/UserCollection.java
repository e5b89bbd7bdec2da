/*
 * Manages user documents in the users Firestore collection, keyed by user id. Some writes are
 * staged on the caller's WriteBatch so they commit atomically with other changes; others write at
 * once and return a Task. The four leaderboard queries share one shape: drop users whose best is
 * 0, sort descending, resume after the last snapshot of the previous page, and cap the page size.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.entities.User;

import java.util.List;

/*
   Handle user collection
    - user id as key
 */
public class UserCollection implements UserCollectionIfc {
    private static final String NAME = "users";

    @Override
    public String generateUserId() {
        // document() with no path makes a reference with a random id on the client. Nothing is
        // written, so no document exists until a set call uses that id.
        return getUserCollection().document().getId();
    }

    @Override
    public void setUser(WriteBatch batch, String userId, User user) {
        // Replaces the whole document; the overload below does the same but writes immediately.
        batch.set(getUserCollection().document(userId), user);
    }

    @Override
    public Task<Void> setUser(String userId, User user) {
        return getUserCollection().document(userId).set(user);
    }

    @Override
    public Task<Void> updateUserName(String userId, String name) {
        return getUserCollection().document(userId)
                .update("name", name);
    }

    @Override
    public void updateBestClicks(WriteBatch batch, String userId, int bestClicks) {
        // A batched update on a missing document makes the whole batch fail on commit, so none of
        // its other writes apply.
        batch.update(getUserCollection().document(userId),
                "bestClicks", bestClicks);
    }

    @Override
    public void updateBestSpeed(WriteBatch batch, String userId, int bestSpeed) {
        batch.update(getUserCollection().document(userId),
                "bestSpeed", bestSpeed);
    }

    @Override
    public Task<Void> updateCharacter(String userId, String character) {
        return getUserCollection().document(userId)
                .update("character", character);
    }

    @Override
    public Task<QuerySnapshot> getTopClicksStartAfter(DocumentSnapshot lastSnapshot, int limit) {
        // Users with bestClicks of 0 or below never appear in this ranking.
        Query query = getUserCollection()
                .whereGreaterThan("bestClicks", 0)
                .orderBy("bestClicks", Query.Direction.DESCENDING);

        // startAfter skips the given document itself. With limit 20, passing the 20th document of
        // page one makes the next call return ranks 21 to 40. A null snapshot starts from the top.
        if (lastSnapshot != null)
            query = query.startAfter(lastSnapshot);

        return query
                .limit(limit)
                .get();
    }

    @Override
    public Task<QuerySnapshot> getTopSpeedStartAfter(DocumentSnapshot lastSnapshot, int limit) {
        Query query = getUserCollection()
                .whereGreaterThan("bestSpeed", 0)
                .orderBy("bestSpeed", Query.Direction.DESCENDING);

        if (lastSnapshot != null)
            query = query.startAfter(lastSnapshot);

        return query
                .limit(limit)
                .get();
    }

    @Override
    public Task<QuerySnapshot> getFriendClicksStartAfter(DocumentSnapshot lastSnapshot, List<String> userFacebookIds, int limit) {
        // whereIn rejects an empty list and accepts only a bounded number of values, so
        // userFacebookIds must be non-empty and small. Mixing this equality filter with a range on
        // bestClicks needs a composite index.
        Query query = getUserCollection()
                .whereIn("facebookId", userFacebookIds)
                .whereGreaterThan("bestClicks", 0)
                .orderBy("bestClicks", Query.Direction.DESCENDING);
        if (lastSnapshot != null)
            query = query.startAfter(lastSnapshot);

        return query
                .limit(limit)
                .get();
    }

    @Override
    public Task<QuerySnapshot> getFriendSpeedStartAfter(DocumentSnapshot lastSnapshot, List<String> userFacebookIds, int limit) {
        Query query = getUserCollection()
                .whereIn("facebookId", userFacebookIds)
                .whereGreaterThan("bestSpeed", 0)
                .orderBy("bestSpeed", Query.Direction.DESCENDING);
        if (lastSnapshot != null)
            query = query.startAfter(lastSnapshot);

        return query
                .limit(limit)
                .get();
    }

    @Override
    public Task<DocumentSnapshot> getUser(String userId) {
        // A missing user yields a successful Task with a snapshot whose exists() is false.
        return getUserCollection().document(userId).get();
    }

    @Override
    public void deleteUser(WriteBatch batch, String userId) {
        // Staged only; the user document is removed when the caller commits the batch.
        batch.delete(getUserCollection().document(userId));
    }

    private CollectionReference getUserCollection() {
        return FirebaseFirestore.getInstance().collection(NAME);
    }
}
