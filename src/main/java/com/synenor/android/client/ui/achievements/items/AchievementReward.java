/*
 * Carries the coins and three ability counts that one achievement level hands out. The
 * constructors chain down to the four-argument one, so any count left off is zero. For example,
 * new AchievementReward(400, 1) gives 400 coins, 1 slow motion and no golden square or extra time.
 */
package com.synenor.android.client.ui.achievements.items;

public class AchievementReward {

    private int coins;
    private int slowMotion;
    private int goldenSquare;
    private int extraTime;

    public AchievementReward() {
        this(0);
    }

    public AchievementReward(int coins) {
        this(coins, 0);
    }

    public AchievementReward(int coins, int slowMotion) {
        this(coins, slowMotion, 0);
    }

    public AchievementReward(int coins, int slowMotion, int goldenSquare) {
        this(coins, slowMotion, goldenSquare, 0);
    }

    public AchievementReward(int coins, int slowMotion, int goldenSquare, int extraTime) {
        this.coins = coins;
        this.slowMotion = slowMotion;
        this.goldenSquare = goldenSquare;
        this.extraTime = extraTime;
    }

    /**
     * Adds the other reward into this one field by field, changing this instance and leaving the
     * argument as it was.
     */
    public void addReward(AchievementReward reward) {
        this.coins = getCoins() + reward.getCoins();
        this.slowMotion = getSlowMotion() + reward.getSlowMotion();
        this.goldenSquare = getGoldenSquare() + reward.getGoldenSquare();
        this.extraTime = getExtraTime() + reward.getExtraTime();
    }

    /**
     * True only when coins and all three ability counts are zero.
     */
    public boolean isEmpty() {
        return coins == 0 && isAbilitiesEmpty();
    }

    /**
     * Ignores coins, so a coins-only reward such as new AchievementReward(250) counts as having no
     * abilities.
     */
    public boolean isAbilitiesEmpty() {
        return slowMotion == 0 && goldenSquare == 0 && extraTime == 0;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getSlowMotion() {
        return slowMotion;
    }

    public void setSlowMotion(int slowMotion) {
        this.slowMotion = slowMotion;
    }

    public int getGoldenSquare() {
        return goldenSquare;
    }

    public void setGoldenSquare(int goldenSquare) {
        this.goldenSquare = goldenSquare;
    }

    public int getExtraTime() {
        return extraTime;
    }

    public void setExtraTime(int extraTime) {
        this.extraTime = extraTime;
    }
}
