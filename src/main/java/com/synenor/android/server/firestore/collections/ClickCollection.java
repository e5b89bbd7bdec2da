/*
 * Keeps one Firestore document per click value in the clicks collection. The value, as a string,
 * is the document id, and each document holds a numeric value field beside a count. Increments and
 * decrements are only staged on the caller's WriteBatch and take effect when that batch commits;
 * getGreaterThanClicks reads matching documents directly.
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
   Handle Click collection:
    - holds number of users that reached this click value
 */
public class ClickCollection implements ClickCollectionIfc {
    private static final String NAME = "clicks";

    @Override
    public Task<QuerySnapshot> getGreaterThanClicks(int value) {
        // The match is strictly greater: for value 10, documents with value 11 and up match, but
        // 10 itself does not.
        return getClickCollection()
                .whereGreaterThan("value", value)
                .get();
    }

    @Override
    public void incrementClicks(WriteBatch batch, int value) {
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);
        // Merge with a server-side increment creates the document with count 1 when it is absent
        // and otherwise adds 1 atomically, so concurrent games do not overwrite each other's
        // counts.
        data.put("count", FieldValue.increment(1L));
        batch.set(getClickCollection()
                .document(String.valueOf(value)), data, SetOptions.merge());
    }

    @Override
    public void decrementClicks(WriteBatch batch, int value) {
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);
        data.put("count", FieldValue.increment(-1L));
        batch.set(getClickCollection()
                .document(String.valueOf(value)), data, SetOptions.merge());
    }

    private CollectionReference getClickCollection() {
        return FirebaseFirestore.getInstance().collection(NAME);
    }
}
