/*
 * The four levels of the sequence-combo achievement, each pairing only a combos count, with no
 * games count, with its reward.
 */
package com.synenor.android.client.ui.achievements.utils;

import com.synenor.android.client.ui.achievements.items.AchievementReward;

public enum AchievementSequenceCombo {

    LEVEL_1(3, new AchievementReward(250)),
    LEVEL_2(8, new AchievementReward(600)),
    LEVEL_3(16, new AchievementReward(400, 1)),
    LEVEL_4(28, new AchievementReward(800, 2, 1));

    private int combos;
    /**
     * The same mutable instance is handed to every caller, so editing it alters this level's
     * reward everywhere.
     */
    private AchievementReward reward;

    AchievementSequenceCombo(int combos, AchievementReward reward) {
        this.combos = combos;
        this.reward = reward;
    }

    public int getCombos() {
        return combos;
    }

    public AchievementReward getReward() {
        return reward;
    }
}
