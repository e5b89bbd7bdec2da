/*
 * Declares the operations for reading and writing the stored user profile, each call taking a
 * Context to reach the storage. Getters return the current value or a default, and each setter
 * returns a boolean success flag; UserPref backs them with SharedPreferences.
 */
package com.synenor.android.server.preference;

import android.content.Context;

import java.util.Set;

/**
 * Setter parameter names vary (id, name, picture, coins, count, value), but in each case the
 * argument is simply the new value to store.
 */
public interface UserPrefIfc {
    /**
     * Returns true when every saved user value was removed; afterwards the getters in UserPref
     * yield their defaults.
     */
    boolean clearAppUserSettings(Context context);

    String getUserId(Context context);

    boolean setUserId(Context context, String id);

    String getUserName(Context context);

    boolean setUserName(Context context, String name);

    String getUserPicture(Context context);

    boolean setUserPicture(Context context, String picture);

    int getUserBestClicks(Context context);

    boolean setUserBestClicks(Context context, int value);

    int getUserBestSpeed(Context context);

    boolean setUserBestSpeed(Context context, int value);

    /**
     * The interface fixes no default; UserPref returns 1000 when nothing is saved.
     */
    int getCoins(Context context);

    boolean setCoins(Context context, int coins);

    int getSlowMotionAbilityCount(Context context);

    boolean setSlowMotionAbilityCount(Context context, int count);

    int getGoldenSquareAbilityCount(Context context);

    boolean setGoldenSquareAbilityCount(Context context, int count);

    int getExtraTimeAbilityCount(Context context);

    boolean setExtraTimeAbilityCount(Context context, int count);

    int getStarsIconLevel(Context context);

    boolean setStarsIconLevel(Context context, int value);

    int getFruitsIconLevel(Context context);

    boolean setFruitsIconLevel(Context context, int value);

    int getCandiesIconLevel(Context context);

    boolean setCandiesIconLevel(Context context, int value);

    int getAnimalsIconLevel(Context context);

    boolean setAnimalsIconLevel(Context context, int value);

    int getBeachIconLevel(Context context);

    boolean setBeachIconLevel(Context context, int value);

    /**
     * Set of owned character ids; setActiveCharacter stores one id separately, and no method here
     * keeps the two consistent.
     */
    Set<String> getCharacters(Context context);

    boolean setCharacters(Context context, Set<String> characters);

    String getActiveCharacter(Context context);

    boolean setActiveCharacter(Context context, String id);

    /**
     * Each achievement has a get/set pair for a count and a second pair for a "Collect" value,
     * both ints.
     */
    int getAchievementTotalClicks(Context context);

    boolean setAchievementTotalClicks(Context context, int count);

    int getAchievementTotalClicksCollect(Context context);

    boolean setAchievementTotalClicksCollect(Context context, int count);

    int getAchievementGameClicks(Context context);

    boolean setAchievementGameClicks(Context context, int count);

    int getAchievementGameClicksCollect(Context context);

    boolean setAchievementGameClicksCollect(Context context, int count);

    int getAchievementGameSpeed(Context context);

    boolean setAchievementGameSpeed(Context context, int count);

    int getAchievementGameSpeedCollect(Context context);

    boolean setAchievementGameSpeedCollect(Context context, int count);

    int getAchievementSequenceCombo(Context context);

    boolean setAchievementSequenceCombo(Context context, int count);

    int getAchievementSequenceComboCollect(Context context);

    boolean setAchievementSequenceComboCollect(Context context, int count);

    int getAchievementGameCombo(Context context);

    boolean setAchievementGameCombo(Context context, int count);

    int getAchievementGameComboCollect(Context context);

    /**
     * Last of the pairs; like every setter here it returns false when the write does not succeed.
     */
    boolean setAchievementGameComboCollect(Context context, int count);
}
