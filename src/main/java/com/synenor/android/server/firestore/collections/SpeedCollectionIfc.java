/*
 * Contract for the per-speed-value counters: a read of values above a threshold, and +1 or -1
 * count changes staged on a batch.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

public interface SpeedCollectionIfc {
    Task<QuerySnapshot> getGreaterThanSpeed(int speed);

    void incrementSpeed(WriteBatch batch, int speed);

    void decrementSpeed(WriteBatch batch, int speed);
}
