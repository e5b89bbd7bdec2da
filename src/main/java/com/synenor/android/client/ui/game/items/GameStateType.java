/*
 * Lists the phases a game can be in, including three distinct waiting states.
 */
package com.synenor.android.client.ui.game.items;

public enum GameStateType {
    RUNNING,
    PAUSED,
    FINISHED,
    WAITING_AD_SHOWING,
    WAITING_THREE_SECONDS,
    WAITING_HEART_LOST_BY_TIME;
}
