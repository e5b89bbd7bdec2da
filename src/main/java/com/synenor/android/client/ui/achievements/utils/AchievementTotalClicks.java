/*
 * The four levels of the total-clicks achievement, each pairing one clicks count, from 1000 up to
 * 15000, with its reward.
 */
package com.synenor.android.client.ui.achievements.utils;

import com.synenor.android.client.ui.achievements.items.AchievementReward;

public enum AchievementTotalClicks {

    LEVEL_1(1000, new AchievementReward(250)),
    LEVEL_2(4000, new AchievementReward(600)),
    LEVEL_3(9000, new AchievementReward(400, 1)),
    LEVEL_4(15000, new AchievementReward(800, 2, 1));

    private int clicks;
    /**
     * Shared by every caller and mutable, so addReward or a setter on it permanently changes this
     * level's payout.
     */
    private AchievementReward reward;

    AchievementTotalClicks(int clicks, AchievementReward reward) {
        this.clicks = clicks;
        this.reward = reward;
    }

    public int getClicks() {
        return clicks;
    }

    public AchievementReward getReward() {
        return reward;
    }
}
