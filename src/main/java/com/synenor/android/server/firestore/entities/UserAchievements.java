/*
 * Plain data holder for a player's achievement counters: total clicks, clicks and speed within a
 * game, and two combo values. All five fields are ints with getter and setter pairs, so an object
 * built without setters reports 0 for each counter.
 */
package com.synenor.android.server.firestore.entities;

public class UserAchievements {

    /**
     * An int holds at most 2147483647, and going past that wraps to a negative number.
     */
    private int totalClicks;
    private int gameClicks;
    private int gameSpeed;
    private int sequenceCombo;
    private int gameCombo;

    public int getTotalClicks() {
        return totalClicks;
    }

    public void setTotalClicks(int totalClicks) {
        this.totalClicks = totalClicks;
    }

    public int getGameClicks() {
        return gameClicks;
    }

    public void setGameClicks(int gameClicks) {
        this.gameClicks = gameClicks;
    }

    public int getGameSpeed() {
        return gameSpeed;
    }

    public void setGameSpeed(int gameSpeed) {
        this.gameSpeed = gameSpeed;
    }

    public int getSequenceCombo() {
        return sequenceCombo;
    }

    public void setSequenceCombo(int sequenceCombo) {
        this.sequenceCombo = sequenceCombo;
    }

    public int getGameCombo() {
        return gameCombo;
    }

    public void setGameCombo(int gameCombo) {
        this.gameCombo = gameCombo;
    }

}
