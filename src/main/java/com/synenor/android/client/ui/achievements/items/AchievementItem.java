package com.synenor.android.client.ui.achievements.items;

/**
 * Row model for one achievement kind at its current tier. rawValue is the cached counter it was
 * built from and lastCollect the tier index collected so far. A completed item keeps the defaults:
 * maxValue Integer.MAX_VALUE, so value never reaches it, and an empty reward.
 */
public class AchievementItem {

    private int rawValue;
    private int lastCollect;
    private AchievementType type;
    private String title;
    private String description;
    private int value;
    private int minValue;
    private int maxValue = Integer.MAX_VALUE;
    /**
     * Starts as an empty reward rather than null, so a completed item, which never has one set,
     * still has a reward to read.
     */
    private AchievementReward reward = new AchievementReward();
    private boolean completed;

    /**
     * Only the counter, collected tier and kind are fixed here. Value, bounds, description and
     * reward come later through the setters.
     */
    public AchievementItem(int rawValue, int lastCollect, AchievementType type) {
        this.rawValue = rawValue;
        this.lastCollect = lastCollect;
        this.type = type;
    }

    public int getRawValue() {
        return rawValue;
    }

    public int getLastCollect() {
        return lastCollect;
    }

    public AchievementType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Leaving the default keeps value below the maximum, as a completed item needs.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public AchievementReward getReward() {
        return reward;
    }

    public void setReward(AchievementReward reward) {
        this.reward = reward;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * A completed achievement has no tier left, so its progress row is hidden.
     */
    public boolean isProgressHidden() {
        return completed;
    }
}
