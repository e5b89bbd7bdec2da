/*
 * Contract for the per-click-value counters: a read of values above a threshold, and +1 and -1
 * count changes staged on a batch.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

public interface ClickCollectionIfc {
    Task<QuerySnapshot> getGreaterThanClicks(int clicks);

    void incrementClicks(WriteBatch batch, int clicks);

    void decrementClicks(WriteBatch batch, int clicks);
}
