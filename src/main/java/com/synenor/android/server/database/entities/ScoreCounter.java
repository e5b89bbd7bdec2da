package com.synenor.android.server.database.entities;

/**
 * One row of a grouped count: how many games ended with exactly the given clicks value.
 */
public class ScoreCounter {
    private int clicks;
    private int count;

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
