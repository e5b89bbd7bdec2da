/*
 * Keeps the app's local settings in a private SharedPreferences file. Each flag has a getter that
 * falls back to a fixed default when the key is absent, and a setter that commits the new value at
 * once. Every call asks the Context for the preferences again, and Android returns the same cached
 * instance for a given file name within one process.
 */
package com.synenor.android.server.preference;

import android.content.Context;

public class SettingsPref implements SettingsPrefIfc {

    /**
     * Name of the preference file, which every getter and setter shares, so changing it leaves
     * earlier saved values unread.
     */
    private static final String NAME = "Settings";
    /**
     * These strings are the keys stored on disk, so renaming one makes its getter fall back to the
     * default.
     */
    private static final String VIBRATE = "Vibrate";
    private static final String SOUND = "Sound";
    private static final String SHOW_MORE = "ShowMore";
    private static final String OFFLINE_DISPLAYED = "OfflineDisplayed";
    private static final String CLOUD_INIT = "CloudInit";
    private static final String LAST_FREE_COINS = "LastFreeCoins";
    private static final String GAME_INSTRUCTIONS_DISPLAYED = "GameInstructionsDisplayed";
    private static final String LOGIN_COMPLETED = "LoginCompleted";
    private static final String CHANGE_NAME_DISPLAYED = "ChangeNameDisplayed";

    @Override
    public boolean getSound(Context context) {
        // Sound and vibrate default to true when never saved, and every other flag here defaults
        // to false.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(SOUND, true);
    }

    @Override
    public boolean setSound(Context context, boolean sound) {
        // commit writes to disk on the calling thread and returns true only if the write
        // succeeded, so callers can check the result. Calling apply would not block, but it would
        // give no result.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(SOUND, sound).commit();
    }

    @Override
    public boolean getVibrate(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(VIBRATE, true);
    }

    @Override
    public boolean setVibrate(Context context, boolean vibrate) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(VIBRATE, vibrate).commit();
    }

    @Override
    public boolean getShowMore(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(SHOW_MORE, false);
    }

    @Override
    public boolean setShowMore(Context context, boolean showMore) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(SHOW_MORE, showMore).commit();
    }

    @Override
    public boolean getOfflineDisplayed(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(OFFLINE_DISPLAYED, false);
    }

    @Override
    public boolean setOfflineDisplayed(Context context, boolean offlineDisplayed) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(OFFLINE_DISPLAYED, offlineDisplayed).commit();
    }

    @Override
    public boolean getGameInstructionsDisplayed(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(GAME_INSTRUCTIONS_DISPLAYED, false);
    }

    @Override
    public boolean setGameInstructionsDisplayed(Context context, boolean gameInstructionsDisplayed) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(GAME_INSTRUCTIONS_DISPLAYED, gameInstructionsDisplayed).commit();
    }

    @Override
    public boolean getCloudInit(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(CLOUD_INIT, false);
    }

    @Override
    public boolean setCloudInit(Context context, boolean cloudInit) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(CLOUD_INIT, cloudInit).commit();
    }

    @Override
    public long getLastFreeCoins(Context context) {
        // Returns 0 when nothing has been saved yet. getLong throws ClassCastException if the key
        // holds a value of another type.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(LAST_FREE_COINS, 0);
    }

    @Override
    public boolean setLastFreeCoins(Context context, long lastFreeCoins) {
        // Stored as a long, so it must be read back with getLong and never with getInt.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(LAST_FREE_COINS, lastFreeCoins).commit();
    }

    @Override
    public boolean getLoginCompleted(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(LOGIN_COMPLETED, false);
    }

    @Override
    public boolean setLoginCompleted(Context context, boolean loginCompleted) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(LOGIN_COMPLETED, loginCompleted).commit();
    }

    @Override
    public boolean getChangeNameDisplayed(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(CHANGE_NAME_DISPLAYED, false);
    }

    @Override
    public boolean setChangeNameDisplayed(Context context, boolean changeNameDisplayed) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(CHANGE_NAME_DISPLAYED, changeNameDisplayed).commit();
    }

}
