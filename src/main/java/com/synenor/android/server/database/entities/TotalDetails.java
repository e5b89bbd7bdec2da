/*
 * Bundles the single summary row that GameTable.getTotalDetails returns from the DAO: a game
 * count, best clicks and best speed as ints, and average clicks and average speed as floats.
 */
package com.synenor.android.server.database.entities;

public class TotalDetails {
    private int gamesCount;
    private int bestClicks;
    private int bestSpeed;
    /**
     * Float because an average of int scores can be fractional; for example, games of 10 and 11
     * clicks average 10.5.
     */
    private float averageClicks;
    private float averageSpeed;

    public int getGamesCount() {
        return gamesCount;
    }

    public void setGamesCount(int gamesCount) {
        this.gamesCount = gamesCount;
    }

    public int getBestClicks() {
        return bestClicks;
    }

    public void setBestClicks(int bestClicks) {
        this.bestClicks = bestClicks;
    }

    public int getBestSpeed() {
        return bestSpeed;
    }

    public void setBestSpeed(int bestSpeed) {
        this.bestSpeed = bestSpeed;
    }

    public float getAverageClicks() {
        return averageClicks;
    }

    public void setAverageClicks(float averageClicks) {
        this.averageClicks = averageClicks;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }
}
