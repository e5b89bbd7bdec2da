/*
 * Integer ids for game items, timers and animators, plus two counts of three. Values repeat across
 * groups: for example, 1 is RED_ID, GAME_OVER_TIMER_ID and RED_ANIMATOR_ID, so an id is only
 * unique within its own group.
 */
package com.synenor.android.client.ui.game.utils;

public class GameConstants {
    public static final int RED_ID = 1;
    public static final int PLUS_TIME_ID = 2;
    public static final int HEART_ID = 3;
    public static final int COIN_ID = 4;
    public static final int AD_STARTING_ID = 5;
    public static final int GAME_OVER_TIMER_ID = 1;
    public static final int THREE_SECONDS_TIMER_ID = 2;
    public static final int SLOW_MOTION_TIMER_ID = 3;
    public static final int COIN_TAKEN_STARTING_ANIMATOR_ID = 100;
    public static final int COIN_ANIMATOR_ID = 2;
    public static final int AD_STARTING_ANIMATOR_ID = 200;
    public static final int RED_ANIMATOR_ID = 1;
    public static final int HEART_ANIMATOR_ID = 3;
    public static final int THREE = 3;
    public static final int HEARTS_COUNT = 3;
}
