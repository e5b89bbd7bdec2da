/*
 * Levels of the game-speed achievement, each pairing a games count and a speed value with its
 * reward.
 */
package com.synenor.android.client.ui.achievements.utils;

import com.synenor.android.client.ui.achievements.items.AchievementReward;

public enum AchievementGameSpeed {

    LEVEL_1(3, 100, new AchievementReward(250)),
    LEVEL_2(5, 150, new AchievementReward(600)),
    LEVEL_3(8, 190, new AchievementReward(400, 1)),
    LEVEL_4(4, 210, new AchievementReward(800, 2, 1)),
    /**
     * LEVEL_4 pays 800 coins, 2 slow motion and 1 golden square; extra time is left at zero.
     */
    LEVEL_5(10, 250, new AchievementReward(1000, 3, 2));

    private int games;
    private int speed;
    /**
     * Returned as the same mutable object on each call, so a change made through it sticks to this
     * level.
     */
    private AchievementReward reward;

    AchievementGameSpeed(int games, int speed, AchievementReward reward) {
        this.games = games;
        this.speed = speed;
        this.reward = reward;
    }

    public int getGames() {
        return games;
    }

    public int getSpeed() {
        return speed;
    }

    public AchievementReward getReward() {
        return reward;
    }
}
