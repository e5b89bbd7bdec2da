/*
 * Reads and writes per-user detail documents in a Firestore collection, keyed by user id, where
 * each document maps to a UserDetails object. The whole-document write and the delete only queue
 * work on a WriteBatch the caller passes in, so nothing reaches the server until the caller
 * commits that batch. Every other method starts its request at once and returns a Task that the
 * caller must observe for the result. Partial writes take one of two routes: set with a
 * merge-field list, which copies only the named properties from a full UserDetails and creates a
 * missing document, or update, which fails if the document does not exist.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.server.firestore.entities.UserDetails;

import java.util.HashMap;
import java.util.Map;

public class UserDetailsCollection implements UserDetailsCollectionIfc{

    /**
     * Collection id used by every method here, so changing it moves all reads, writes and deletes
     * to another collection.
     */
    private static final String NAME = "users_details";

    @Override
    public void setUserDetails(WriteBatch batch, String userId, UserDetails userDetails) {
        // Replaces the whole document, fields left unset on userDetails included, but only once
        // the caller commits the batch.
        batch.set(getUserDetailsCollection().document(userId), userDetails);
    }

    @Override
    public Task<DocumentSnapshot> getUserDetails(String userId) {
        return getUserDetailsCollection().document(userId).get();
    }

    @Override
    public Task<Void> updateAbilities(String userId, UserDetails userDetails) {
        // Only these four properties are copied from userDetails, and other stored fields stay as
        // they are. The names must match the property names that Firestore derives from the
        // UserDetails getters, or that field is not written.
        return setUserDetailsFields(userId, userDetails, SetOptions.mergeFields(
                "coins",
                "slowMotionCount",
                "goldenSquareCount",
                "extraTimeCount"));
    }

    @Override
    public Task<Void> updateIcons(String userId, UserDetails userDetails) {
        // The coins property is merged here too, so userDetails must already carry the current
        // balance, or the stored balance is overwritten with whatever the object holds, which is 0
        // if it was never set.
        return setUserDetailsFields(userId, userDetails, SetOptions.mergeFields(
                "coins",
                "starsLevel",
                "fruitLevel",
                "candiesLevel",
                "animalsLevel",
                "beachLevel"));
    }

    @Override
    public Task<Void> updateCoins(String userId, int coins) {
        // Writes the value as given and does not add to the stored balance, and the Task fails if
        // the user's document does not exist yet.
        return getUserDetailsCollection().document(userId).update("coins", coins);
    }

    @Override
    public Task<Void> updateSlowMotionCount(String userId, int slowMotionCount) {
        return getUserDetailsCollection().document(userId).update("slowMotionCount", slowMotionCount);
    }

    @Override
    public Task<Void> updateGoldenSquareCount(String userId, int goldenSquareCount) {
        return getUserDetailsCollection().document(userId).update("goldenSquareCount", goldenSquareCount);
    }

    @Override
    public Task<Void> updateExtraTimeCount(String userId, int extraTimeCount) {
        return getUserDetailsCollection().document(userId).update("extraTimeCount", extraTimeCount);
    }

    @Override
    public Task<Void> addCharacter(String userId, int coins, String character) {
        Map<String, Object> updates = new HashMap<>();
        updates.put("coins", coins);
        // arrayUnion adds the character only if the array lacks it, so for a duplicate the list
        // stays the same while coins is still written. Both changes go in one update request.
        updates.put("characters", FieldValue.arrayUnion(character));

        return getUserDetailsCollection().document(userId).update(updates);
    }

    @Override
    public void deleteUserDetails(WriteBatch batch, String userId) {
        batch.delete(getUserDetailsCollection().document(userId));
    }

    private Task<Void> setUserDetailsFields(String userId, UserDetails userDetails, SetOptions fields) {
        return getUserDetailsCollection().document(userId).set(userDetails, fields);
    }

    private CollectionReference getUserDetailsCollection() {
        // The collection is looked up from the default Firestore instance on each call and is
        // never cached in a field.
        return FirebaseFirestore.getInstance().collection(NAME);
    }

}
