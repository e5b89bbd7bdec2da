/*
 * Mirrors the click counters for speed values. Each speed value gets one document in the speed
 * collection, keyed by the value as a string and holding that value and a count. Increment and
 * decrement only add a merge write to the caller's WriteBatch, so nothing reaches Firestore until
 * that batch commits.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.Map;

/*
   Handle Speed collection:
    - holds number of users that reached this speed value
 */
public class SpeedCollection implements SpeedCollectionIfc
{
    private static final String NAME = "speed";

    @Override
    public Task<QuerySnapshot> getGreaterThanSpeed(int value) {
        // Matches only values strictly above the argument; with 0, every positive speed document
        // is returned.
        return getSpeedCollection()
                .whereGreaterThan("value", value)
                .get();
    }

    @Override
    public void incrementSpeed(WriteBatch batch, int value) {
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);
        data.put("count", FieldValue.increment(1L));
        batch.set(getSpeedCollection()
                .document(String.valueOf(value)), data, SetOptions.merge());
    }

    @Override
    public void decrementSpeed(WriteBatch batch, int value) {
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);
        // The value field is rewritten with the same number, so on an existing document only count
        // changes, by an atomic server-side -1.
        data.put("count", FieldValue.increment(-1L));
        batch.set(getSpeedCollection()
                .document(String.valueOf(value)), data, SetOptions.merge());
    }

    private CollectionReference getSpeedCollection() {
        return FirebaseFirestore.getInstance().collection(NAME);
    }
}
