/*
 * Contract for reading and saving the app's local settings. Each flag is a pair of get and set
 * methods that take a Context to reach storage. The setters return whether the save succeeded, and
 * the getters return a default when nothing has been saved.
 */
package com.synenor.android.server.preference;

import android.content.Context;

public interface SettingsPrefIfc {

    boolean getSound(Context context);

    boolean setSound(Context context, boolean sound);

    boolean getVibrate(Context context);

    boolean setVibrate(Context context, boolean vibrate);

    boolean getShowMore(Context context);

    boolean setShowMore(Context context, boolean showMore);

    boolean getOfflineDisplayed(Context context);

    boolean setOfflineDisplayed(Context context, boolean offlineDisplayed);

    boolean getGameInstructionsDisplayed(Context context);

    boolean setGameInstructionsDisplayed(Context context, boolean gameInstructionsDisplayed);

    boolean getCloudInit(Context context);

    boolean setCloudInit(Context context, boolean cloudInit);

    /**
     * The only value that is not a boolean.
     */
    long getLastFreeCoins(Context context);

    boolean setLastFreeCoins(Context context, long lastFreeCoins);

    boolean getLoginCompleted(Context context);

    boolean setLoginCompleted(Context context, boolean loginCompleted);

    boolean getChangeNameDisplayed(Context context);

    boolean setChangeNameDisplayed(Context context, boolean changeNameDisplayed);

}
