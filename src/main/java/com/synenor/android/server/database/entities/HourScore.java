package com.synenor.android.server.database.entities;

/**
 * Per-hour result row; hour identifies the bucket, clicks and speed hold the values for that hour.
 */
public class HourScore {
    private int hour;
    private int clicks;
    private int speed;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
