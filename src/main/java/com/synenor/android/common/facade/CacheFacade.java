/*
 * Gives callers one object for reading and writing the app's stored settings and user values by
 * splitting the work between two helpers. Sound, vibrate, display flags, cloud init, login state
 * and the last-free-coins value go to a SettingsPref. Identity, coins, ability counts, icon
 * levels, characters and achievement figures go to a UserPref. Every method is one forwarding call
 * that passes the caller's Context and value through and returns the helper's result unchanged, so
 * defaults, checks and storage behaviour all live in those helpers. The class keeps no state
 * beyond the two helper references and needs no particular call order.
 */
package com.synenor.android.common.facade;

import android.content.Context;

import com.synenor.android.server.preference.SettingsPref;
import com.synenor.android.server.preference.UserPref;

import java.util.Set;

/**
 * Implements CacheFacadeIfc, which combines SettingsPrefIfc and UserPrefIfc. Because this class is
 * not abstract, every method added to either interface needs a matching forwarding method here or
 * the class no longer compiles.
 */
public class CacheFacade implements CacheFacadeIfc {
    /**
     * Created once with the facade and never reassigned. Every settings getter and setter goes
     * through this one object, so replacing it changes where all those values come from at once.
     */
    private SettingsPref settingsPref = new SettingsPref();
    /**
     * Also built with the facade and never reassigned. It receives every user, inventory and
     * achievement call, including clearAppUserSettings.
     */
    private UserPref userPref = new UserPref();

    /**
     * The facade holds no Context of its own, so each call must supply one, and it is handed
     * straight to the helper.
     */
    @Override
    public boolean getSound(Context context) {
        return settingsPref.getSound(context);
    }

    /**
     * The boolean returned is SettingsPref's own result for the write; this class neither inspects
     * it nor retries on false.
     */
    @Override
    public boolean setSound(Context context, boolean sound) {
        return settingsPref.setSound(context, sound);
    }

    @Override
    public boolean getVibrate(Context context) {
        return settingsPref.getVibrate(context);
    }

    @Override
    public boolean setVibrate(Context context, boolean vibrate) {
        return settingsPref.setVibrate(context, vibrate);
    }

    @Override
    public boolean getShowMore(Context context) {
        return settingsPref.getShowMore(context);
    }

    @Override
    public boolean setShowMore(Context context, boolean showMore) {
        return settingsPref.setShowMore(context, showMore);
    }

    @Override
    public boolean getOfflineDisplayed(Context context) {
        return settingsPref.getOfflineDisplayed(context);
    }

    @Override
    public boolean setOfflineDisplayed(Context context, boolean displayed) {
        return settingsPref.setOfflineDisplayed(context, displayed);
    }

    @Override
    public boolean getGameInstructionsDisplayed(Context context) {
        return settingsPref.getGameInstructionsDisplayed(context);
    }

    @Override
    public boolean setGameInstructionsDisplayed(Context context, boolean displayed) {
        return settingsPref.setGameInstructionsDisplayed(context, displayed);
    }

    @Override
    public boolean getCloudInit(Context context) {
        return settingsPref.getCloudInit(context);
    }

    @Override
    public boolean setCloudInit(Context context, boolean cloudInit) {
        return settingsPref.setCloudInit(context, cloudInit);
    }

    /**
     * Returned as a long, unlike the int coin and count values further down, so the helper's full
     * value reaches the caller with no narrowing.
     */
    @Override
    public long getLastFreeCoins(Context context) {
        return settingsPref.getLastFreeCoins(context);
    }

    /**
     * Takes a long to match getLastFreeCoins. An int argument widens automatically, so callers
     * holding an int need no cast.
     */
    @Override
    public boolean setLastFreeCoins(Context context, long lastFreeCoins) {
        return settingsPref.setLastFreeCoins(context, lastFreeCoins);
    }

    @Override
    public boolean getLoginCompleted(Context context) {
        return settingsPref.getLoginCompleted(context);
    }

    @Override
    public boolean setLoginCompleted(Context context, boolean loginCompleted) {
        return settingsPref.setLoginCompleted(context, loginCompleted);
    }

    @Override
    public boolean getChangeNameDisplayed(Context context) {
        return settingsPref.getChangeNameDisplayed(context);
    }

    @Override
    public boolean setChangeNameDisplayed(Context context, boolean changeNameDisplayed) {
        return settingsPref.setChangeNameDisplayed(context, changeNameDisplayed);
    }

    /**
     * Routed to userPref, not settingsPref. What it clears is therefore whatever UserPref covers,
     * and the flags behind the settings methods above are held by a different object.
     */
    @Override
    public boolean clearAppUserSettings(Context context) {
        return userPref.clearAppUserSettings(context);
    }

    /**
     * The String comes back exactly as UserPref returns it. Nothing here supplies a fallback when
     * no id has been set yet.
     */
    @Override
    public String getUserId(Context context) {
        return userPref.getUserId(context);
    }

    @Override
    public boolean setUserId(Context context, String userId) {
        return userPref.setUserId(context, userId);
    }

    @Override
    public String getUserName(Context context) {
        return userPref.getUserName(context);
    }

    @Override
    public boolean setUserName(Context context, String userName) {
        return userPref.setUserName(context, userName);
    }

    @Override
    public String getUserPicture(Context context) {
        return userPref.getUserPicture(context);
    }

    @Override
    public boolean setUserPicture(Context context, String userPicture) {
        return userPref.setUserPicture(context, userPicture);
    }

    @Override
    public int getUserBestClicks(Context context) {
        return userPref.getUserBestClicks(context);
    }

    @Override
    public boolean setUserBestClicks(Context context, int bestClicks) {
        return userPref.setUserBestClicks(context, bestClicks);
    }

    @Override
    public int getUserBestSpeed(Context context) {
        return userPref.getUserBestSpeed(context);
    }

    @Override
    public boolean setUserBestSpeed(Context context, int bestSpeed) {
        return userPref.setUserBestSpeed(context, bestSpeed);
    }

    /**
     * Coins are an int kept by UserPref, a separate value from the long last-free-coins figure
     * kept by SettingsPref.
     */
    @Override
    public int getCoins(Context context) {
        return userPref.getCoins(context);
    }

    /**
     * The value goes to UserPref as given, and no arithmetic on the current total happens here. A
     * caller adding 5 coins to 20 must read 20 first and pass 25 itself.
     */
    @Override
    public boolean setCoins(Context context, int coins) {
        return userPref.setCoins(context, coins);
    }

    /**
     * Each ability count has its own getter and setter pair. The setters forward the given int
     * unchecked, so a negative count reaches UserPref as is.
     */
    @Override
    public int getSlowMotionAbilityCount(Context context) {
        return userPref.getSlowMotionAbilityCount(context);
    }

    @Override
    public boolean setSlowMotionAbilityCount(Context context, int slowMotionAbilityCount) {
        return userPref.setSlowMotionAbilityCount(context, slowMotionAbilityCount);
    }

    @Override
    public int getGoldenSquareAbilityCount(Context context) {
        return userPref.getGoldenSquareAbilityCount(context);
    }

    @Override
    public boolean setGoldenSquareAbilityCount(Context context, int goldenSquareAbilityCount) {
        return userPref.setGoldenSquareAbilityCount(context, goldenSquareAbilityCount);
    }

    @Override
    public int getExtraTimeAbilityCount(Context context) {
        return userPref.getExtraTimeAbilityCount(context);
    }

    @Override
    public boolean setExtraTimeAbilityCount(Context context, int extraTimeAbilityCount) {
        return userPref.setExtraTimeAbilityCount(context, extraTimeAbilityCount);
    }

    /**
     * Every icon set follows the same getter and setter pattern, and this class does no range
     * check on any level it forwards.
     */
    @Override
    public int getStarsIconLevel(Context context) {
        return userPref.getStarsIconLevel(context);
    }

    @Override
    public boolean setStarsIconLevel(Context context, int starsIconLevel) {
        return userPref.setStarsIconLevel(context, starsIconLevel);
    }

    @Override
    public int getFruitsIconLevel(Context context) {
        return userPref.getFruitsIconLevel(context);
    }

    @Override
    public boolean setFruitsIconLevel(Context context, int fruitsIconLevel) {
        return userPref.setFruitsIconLevel(context, fruitsIconLevel);
    }

    @Override
    public int getCandiesIconLevel(Context context) {
        return userPref.getCandiesIconLevel(context);
    }

    @Override
    public boolean setCandiesIconLevel(Context context, int candiesIconLevel) {
        return userPref.setCandiesIconLevel(context, candiesIconLevel);
    }

    @Override
    public int getAnimalsIconLevel(Context context) {
        return userPref.getAnimalsIconLevel(context);
    }

    @Override
    public boolean setAnimalsIconLevel(Context context, int animalsIconLevel) {
        return userPref.setAnimalsIconLevel(context, animalsIconLevel);
    }

    @Override
    public int getBeachIconLevel(Context context) {
        return userPref.getBeachIconLevel(context);
    }

    @Override
    public boolean setBeachIconLevel(Context context, int beachIconLevel) {
        return userPref.setBeachIconLevel(context, beachIconLevel);
    }

    /**
     * The Set is returned exactly as UserPref gives it, and this class makes no copy of its own.
     */
    @Override
    public Set<String> getCharacters(Context context) {
        return userPref.getCharacters(context);
    }

    /**
     * The caller's Set object itself is what UserPref receives; no copy is made and no element is
     * checked here.
     */
    @Override
    public boolean setCharacters(Context context, Set<String> characters) {
        return userPref.setCharacters(context, characters);
    }

    /**
     * Kept separately from getCharacters, and nothing in this class checks that the active
     * character is a member of that set.
     */
    @Override
    public String getActiveCharacter(Context context) {
        return userPref.getActiveCharacter(context);
    }

    @Override
    public boolean setActiveCharacter(Context context, String activeCharacter) {
        return userPref.setActiveCharacter(context, activeCharacter);
    }

    /**
     * Each achievement has a value pair and a matching Collect pair, and this class keeps them
     * independent. Setting one never touches the other, so a caller that needs both changed must
     * call both setters.
     */
    @Override
    public int getAchievementTotalClicks(Context context) {
        return userPref.getAchievementTotalClicks(context);
    }

    @Override
    public boolean setAchievementTotalClicks(Context context, int achievementTotalClicks) {
        return userPref.setAchievementTotalClicks(context, achievementTotalClicks);
    }

    @Override
    public int getAchievementTotalClicksCollect(Context context) {
        return userPref.getAchievementTotalClicksCollect(context);
    }

    @Override
    public boolean setAchievementTotalClicksCollect(Context context, int achievementTotalClicksCollect) {
        return userPref.setAchievementTotalClicksCollect(context, achievementTotalClicksCollect);
    }

    @Override
    public int getAchievementGameClicks(Context context) {
        return userPref.getAchievementGameClicks(context);
    }

    @Override
    public boolean setAchievementGameClicks(Context context, int achievementGameClicks) {
        return userPref.setAchievementGameClicks(context, achievementGameClicks);
    }

    @Override
    public int getAchievementGameClicksCollect(Context context) {
        return userPref.getAchievementGameClicksCollect(context);
    }

    @Override
    public boolean setAchievementGameClicksCollect(Context context, int achievementGameClicksCollect) {
        return userPref.setAchievementGameClicksCollect(context, achievementGameClicksCollect);
    }

    @Override
    public int getAchievementGameSpeed(Context context) {
        return userPref.getAchievementGameSpeed(context);
    }

    @Override
    public boolean setAchievementGameSpeed(Context context, int achievementGameSpeed) {
        return userPref.setAchievementGameSpeed(context, achievementGameSpeed);
    }

    @Override
    public int getAchievementGameSpeedCollect(Context context) {
        return userPref.getAchievementGameSpeedCollect(context);
    }

    @Override
    public boolean setAchievementGameSpeedCollect(Context context, int achievementGameSpeedCollect) {
        return userPref.setAchievementGameSpeedCollect(context, achievementGameSpeedCollect);
    }

    @Override
    public int getAchievementSequenceCombo(Context context) {
        return userPref.getAchievementSequenceCombo(context);
    }

    @Override
    public boolean setAchievementSequenceCombo(Context context, int achievementSequenceCombo) {
        return userPref.setAchievementSequenceCombo(context, achievementSequenceCombo);
    }

    @Override
    public int getAchievementSequenceComboCollect(Context context) {
        return userPref.getAchievementSequenceComboCollect(context);
    }

    @Override
    public boolean setAchievementSequenceComboCollect(Context context, int achievementSequenceComboCollect) {
        return userPref.setAchievementSequenceComboCollect(context, achievementSequenceComboCollect);
    }

    @Override
    public int getAchievementGameCombo(Context context) {
        return userPref.getAchievementGameCombo(context);
    }

    @Override
    public boolean setAchievementGameCombo(Context context, int achievementGameCombo) {
        return userPref.setAchievementGameCombo(context, achievementGameCombo);
    }

    @Override
    public int getAchievementGameComboCollect(Context context) {
        return userPref.getAchievementGameComboCollect(context);
    }

    /**
     * Like every other pair, this getter and setter only forward. A new achievement added to
     * UserPrefIfc needs both methods forwarded here as well.
     */
    @Override
    public boolean setAchievementGameComboCollect(Context context, int achievementGameComboCollect) {
        return userPref.setAchievementGameComboCollect(context, achievementGameComboCollect);
    }
}
