/*
 * Names five achievement kinds, in the order the fragment's positions 0 to 4 use.
 */
package com.synenor.android.client.ui.achievements.items;

public enum AchievementType {
    GAME_CLICKS,
    TOTAL_CLICKS,
    GAME_SPEED,
    SEQUENCE_COMBO,
    GAME_COMBO
}
