/*
 * Stand-in for the Firebase Realtime Database client: callbacks for a read of a node.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
