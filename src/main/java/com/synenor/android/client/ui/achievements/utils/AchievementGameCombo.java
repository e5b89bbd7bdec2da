/*
 * Levels of the game-combo achievement, each pairing a games count and a combos count with its
 * reward.
 */
package com.synenor.android.client.ui.achievements.utils;

import com.synenor.android.client.ui.achievements.items.AchievementReward;

public enum AchievementGameCombo {

    LEVEL_1(3, 10, new AchievementReward(250)),
    LEVEL_2(5, 12, new AchievementReward(600)),
    LEVEL_3(8, 15, new AchievementReward(400, 1)),
    LEVEL_4(4, 25, new AchievementReward(800, 2, 1)),
    /**
     * LEVEL_5 pays 1000 coins, 3 slow motion and 2 golden square, with no extra time.
     */
    LEVEL_5(6, 30, new AchievementReward(1000, 3, 2));

    private int games;
    private int combos;
    /**
     * One shared, mutable object per level, so changing it through addReward or a setter changes
     * what every later caller sees.
     */
    private AchievementReward reward;

    AchievementGameCombo(int games, int combos, AchievementReward reward) {
        this.games = games;
        this.combos = combos;
        this.reward = reward;
    }

    public int getGames() {
        return games;
    }

    public int getCombos() {
        return combos;
    }

    public AchievementReward getReward() {
        return reward;
    }
}
