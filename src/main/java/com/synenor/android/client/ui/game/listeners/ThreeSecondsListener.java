/*
 * Callback interface with a single no-argument onFinish method.
 */
package com.synenor.android.client.ui.game.listeners;

public interface ThreeSecondsListener {
    void onFinish();
}
