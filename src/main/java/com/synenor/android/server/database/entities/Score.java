/*
 * Holds clicks and speed as floats, so fractional results such as the per-day values from
 * getAverageScoresByDays fit without rounding.
 */
package com.synenor.android.server.database.entities;

public class Score {
    private float clicks;
    private float speed;

    public float getClicks() {
        return clicks;
    }

    public void setClicks(float clicks) {
        this.clicks = clicks;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
