package com.synenor.android.server.database.entities;

/**
 * One game's row: the local hour it was played at, with that game's clicks and speed.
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
