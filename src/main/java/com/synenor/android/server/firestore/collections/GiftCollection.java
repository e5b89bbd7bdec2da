/*
 * Reads and writes the gift node in Firebase Realtime Database, not Firestore. getGift does a
 * one-time read and reports the result through a GiftListener, while setGiftCode writes only the
 * code child.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.synenor.android.server.firestore.entities.Gift;
import com.synenor.android.server.firestore.listeners.GiftListener;

public class GiftCollection implements GiftCollectionIfc
{
    private static final String NAME = "gift";
    private static final String CODE_FIELD = "code";

    @Override
    public void getGift(final GiftListener listener) {
        FirebaseDatabase.getInstance().getReference(NAME).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the node onto Gift. When the node is absent it yields null, and
                // that null is passed to onSucceed as is.
                listener.onSucceed(dataSnapshot.getValue(Gift.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onCancelled();
            }
        });
    }

    @Override
    public Task<Void> setGiftCode(String code) {
        // Writing to the child leaves any other children of the gift node untouched.
        return FirebaseDatabase.getInstance().getReference(NAME).child(CODE_FIELD).setValue(code);
    }
}
