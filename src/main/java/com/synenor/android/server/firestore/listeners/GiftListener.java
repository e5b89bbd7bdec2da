/*
 * Callback that reports either a Gift or cancellation.
 */
package com.synenor.android.server.firestore.listeners;

import com.synenor.android.server.firestore.entities.Gift;

public interface GiftListener {

    void onCancelled();

    void onSucceed(Gift gift);

}
