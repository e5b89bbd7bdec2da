/*
 * Contract for a one-time gift read through a callback and a gift code write.
 */
package com.synenor.android.server.firestore.collections;

import com.google.android.gms.tasks.Task;
import com.synenor.android.server.firestore.listeners.GiftListener;

public interface GiftCollectionIfc
{
    void getGift(GiftListener listener);
    Task<Void> setGiftCode(String code);
}
