/*
 * Persists one player's profile, coins, ability counts, icon levels, owned characters and
 * achievement counters as key-value pairs in a private SharedPreferences file named "User". Each
 * getter and setter reopens that file from the Context passed in, so the class holds no state of
 * its own and any Context of the same app sees the same values. Getters fall back to a fixed
 * default when a key has never been written or after clearAppUserSettings wipes the file. Setters
 * write one key at a time through commit and report whether the write reached storage.
 */
package com.synenor.android.server.preference;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import static android.content.Context.MODE_PRIVATE;

/**
 * Instances share nothing but the file, so creating several or calling from different screens
 * gives the same data. Writes made through separate calls are not grouped, so two setters in a row
 * can leave the first saved and the second not if its commit fails.
 */
public class UserPref implements UserPrefIfc {
    /**
     * Name of the preferences file; every method opens it in private mode, so only this app reads
     * it, and changing the string makes all previously saved values unreachable.
     */
    private static final String NAME = "User";
    /**
     * The key strings below are what is written to disk; changing a string value loses the data
     * stored under the old key, and two constants must never share a value or their getters and
     * setters would overwrite each other.
     */
    private static final String USER_ID = "UserId";
    private static final String USER_NAME = "UserName";
    private static final String USER_PICTURE = "UserPicture";
    private static final String USER_BEST_CLICKS = "UserBestClicks";
    private static final String USER_BEST_SPEED = "UserBestSpeed";
    private static final String USER_COINS = "UserCoins";
    /**
     * The three ability counts start at 2, 2 and 1 for a player with no saved value, as fixed by
     * the defaults in their getters.
     */
    private static final String USER_ABILITY_SLOW_MOTION_COUNT = "UserSlowMotionCount";
    private static final String USER_ABILITY_SQUARE_COUNT = "UserSquareCount";
    private static final String USER_ABILITY_EXTRA_TIME_COUNT = "UserExtraTimeCount";
    /**
     * Icon level keys default to 1 rather than 0 in their getters, so a fresh or cleared profile
     * starts at level 1 for every icon set.
     */
    private static final String USER_ICONS_STARS_LEVEL = "UserStarsLevel";
    private static final String USER_ICONS_FRUITS_LEVEL = "UserFruitsLevel";
    private static final String USER_ICONS_CANDIES_LEVEL = "UserCandiesLevel";
    private static final String USER_ICONS_ANIMALS_LEVEL = "UserAnimalsLevel";
    private static final String USER_ICONS_BEACH_LEVEL = "UserBeachLevel";
    private static final String USER_CHARACTERS = "UserCharacters";
    private static final String USER_ACTIVE_CHARACTER = "UserActiveCharacter";
    /**
     * Each achievement has a counter key and a separate "Collect" key; this class stores the two
     * independently and never links or compares them.
     */
    private static final String USER_ACHIEVEMENT_TOTAL_CLICKS = "UserAchievementTotalClicks";
    private static final String USER_ACHIEVEMENT_TOTAL_CLICKS_COLLECT = "UserAchievementTotalClicksCollect";
    private static final String USER_ACHIEVEMENT_GAME_CLICKS = "UserAchievementGameClicks";
    private static final String USER_ACHIEVEMENT_GAME_CLICKS_COLLECT = "UserAchievementGameClicksCollect";
    private static final String USER_ACHIEVEMENT_GAME_SPEED = "UserAchievementGameSpeed";
    private static final String USER_ACHIEVEMENT_GAME_SPEED_COLLECT = "UserAchievementGameSpeedCollect";
    private static final String USER_ACHIEVEMENT_SEQUENCE_COMBO = "UserAchievementSequenceCombo";
    private static final String USER_ACHIEVEMENT_SEQUENCE_COMBO_COLLECT = "UserAchievementSequenceComboCollect";
    private static final String USER_ACHIEVEMENT_GAME_COMBO = "UserAchievementGameCombo";
    private static final String USER_ACHIEVEMENT_GAME_COMBO_COLLECT = "UserAchievementGameComboCollect";

    @Override
    public boolean clearAppUserSettings(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    public String getUserId(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getString(USER_ID, null);
    }

    @Override
    public boolean setUserId(Context context, String value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putString(USER_ID, value).commit();
    }

    @Override
    public String getUserName(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getString(USER_NAME, null);
    }

    @Override
    public boolean setUserName(Context context, String value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putString(USER_NAME, value).commit();
    }

    @Override
    public String getUserPicture(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getString(USER_PICTURE, null);
    }

    @Override
    public boolean setUserPicture(Context context, String value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putString(USER_PICTURE, value).commit();
    }

    @Override
    public int getUserBestClicks(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_BEST_CLICKS, 0);
    }

    @Override
    public boolean setUserBestClicks(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_BEST_CLICKS, value).commit();
    }

    @Override
    public int getUserBestSpeed(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_BEST_SPEED, 0);
    }

    @Override
    public boolean setUserBestSpeed(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_BEST_SPEED, value).commit();
    }

    @Override
    public int getCoins(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_COINS, 1000);
    }

    @Override
    public boolean setCoins(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_COINS, value).commit();
    }

    @Override
    public int getSlowMotionAbilityCount(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ABILITY_SLOW_MOTION_COUNT, 2);
    }

    @Override
    public boolean setSlowMotionAbilityCount(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ABILITY_SLOW_MOTION_COUNT, value).commit();
    }

    @Override
    public int getGoldenSquareAbilityCount(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ABILITY_SQUARE_COUNT, 2);
    }

    @Override
    public boolean setGoldenSquareAbilityCount(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ABILITY_SQUARE_COUNT, value).commit();
    }

    @Override
    public int getExtraTimeAbilityCount(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ABILITY_EXTRA_TIME_COUNT, 1);
    }

    @Override
    public boolean setExtraTimeAbilityCount(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ABILITY_EXTRA_TIME_COUNT, value).commit();
    }

    @Override
    public int getStarsIconLevel(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ICONS_STARS_LEVEL, 1);
    }

    @Override
    public boolean setStarsIconLevel(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ICONS_STARS_LEVEL, value).commit();
    }

    @Override
    public int getFruitsIconLevel(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ICONS_FRUITS_LEVEL, 1);
    }

    @Override
    public boolean setFruitsIconLevel(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ICONS_FRUITS_LEVEL, value).commit();
    }

    @Override
    public int getCandiesIconLevel(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ICONS_CANDIES_LEVEL, 1);
    }

    @Override
    public boolean setCandiesIconLevel(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ICONS_CANDIES_LEVEL, value).commit();
    }

    @Override
    public int getAnimalsIconLevel(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ICONS_ANIMALS_LEVEL, 1);
    }

    @Override
    public boolean setAnimalsIconLevel(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ICONS_ANIMALS_LEVEL, value).commit();
    }

    @Override
    public int getBeachIconLevel(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ICONS_BEACH_LEVEL, 1);
    }

    @Override
    public boolean setBeachIconLevel(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ICONS_BEACH_LEVEL, value).commit();
    }

    @Override
    public Set<String> getCharacters(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getStringSet(USER_CHARACTERS, new HashSet<String>());
    }

    @Override
    public boolean setCharacters(Context context, Set<String> characters) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putStringSet(USER_CHARACTERS, characters).commit();
    }

    @Override
    public String getActiveCharacter(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getString(USER_ACTIVE_CHARACTER, null);
    }

    @Override
    public boolean setActiveCharacter(Context context, String value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putString(USER_ACTIVE_CHARACTER, value).commit();
    }

    @Override
    public int getAchievementTotalClicks(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_TOTAL_CLICKS, 0);
    }

    @Override
    public boolean setAchievementTotalClicks(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_TOTAL_CLICKS, value).commit();
    }

    @Override
    public int getAchievementTotalClicksCollect(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_TOTAL_CLICKS_COLLECT, 0);
    }

    @Override
    public boolean setAchievementTotalClicksCollect(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_TOTAL_CLICKS_COLLECT, value).commit();
    }

    @Override
    public int getAchievementGameClicks(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_GAME_CLICKS, 0);
    }

    @Override
    public boolean setAchievementGameClicks(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_GAME_CLICKS, value).commit();
    }

    @Override
    public int getAchievementGameClicksCollect(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_GAME_CLICKS_COLLECT, 0);
    }

    @Override
    public boolean setAchievementGameClicksCollect(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_GAME_CLICKS_COLLECT, value).commit();
    }

    @Override
    public int getAchievementGameSpeed(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_GAME_SPEED, 0);
    }

    @Override
    public boolean setAchievementGameSpeed(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_GAME_SPEED, value).commit();
    }

    @Override
    public int getAchievementGameSpeedCollect(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_GAME_SPEED_COLLECT, 0);
    }

    @Override
    public boolean setAchievementGameSpeedCollect(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_GAME_SPEED_COLLECT, value).commit();
    }

    @Override
    public int getAchievementSequenceCombo(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_SEQUENCE_COMBO, 0);
    }

    @Override
    public boolean setAchievementSequenceCombo(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_SEQUENCE_COMBO, value).commit();
    }

    @Override
    public int getAchievementSequenceComboCollect(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_SEQUENCE_COMBO_COLLECT, 0);
    }

    @Override
    public boolean setAchievementSequenceComboCollect(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_SEQUENCE_COMBO_COLLECT, value).commit();
    }

    @Override
    public int getAchievementGameCombo(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_GAME_COMBO, 0);
    }

    @Override
    public boolean setAchievementGameCombo(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_GAME_COMBO, value).commit();
    }

    @Override
    public int getAchievementGameComboCollect(Context context) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).getInt(USER_ACHIEVEMENT_GAME_COMBO_COLLECT, 0);
    }

    @Override
    public boolean setAchievementGameComboCollect(Context context, int value) {
        return context.getSharedPreferences(NAME, MODE_PRIVATE).edit().putInt(USER_ACHIEVEMENT_GAME_COMBO_COLLECT, value).commit();
    }
}
