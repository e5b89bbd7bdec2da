/*
 * Levels of the game-clicks achievement, each pairing a games count and a clicks count with the
 * reward for reaching it.
 */
package com.synenor.android.client.ui.achievements.utils;

import com.synenor.android.client.ui.achievements.items.AchievementReward;

public enum AchievementGameClicks {

    LEVEL_1(3, 100, new AchievementReward(250)),
    LEVEL_2(5, 150, new AchievementReward(600)),
    LEVEL_3(8, 180, new AchievementReward(400, 1)),
    LEVEL_4(4, 240, new AchievementReward(800, 2, 1)),
    LEVEL_5(10, 280, new AchievementReward(1000, 3, 2));

    private int games;
    private int clicks;
    /**
     * Every caller of getReward gets this same instance, and AchievementReward is mutable, so
     * addReward or a setter on it changes this level's reward for every later reader.
     */
    private AchievementReward reward;

    AchievementGameClicks(int games, int clicks, AchievementReward reward) {
        this.games = games;
        this.clicks = clicks;
        this.reward = reward;
    }

    public int getGames() {
        return games;
    }

    public int getClicks() {
        return clicks;
    }

    public AchievementReward getReward() {
        return reward;
    }
}
