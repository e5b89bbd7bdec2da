/*
 * Carries four int tallies read back from the local game store: plus-time clicks and missed
 * plus-time clicks, and heart clicks and missed heart clicks. GameTable.getTotalExtraClicks
 * returns this object straight from the DAO, and each field starts at 0 until its setter runs.
 */
package com.synenor.android.server.database.entities;

public class ExtraClicks {
    private int plusTimeClicks;
    private int missedPlusTimeClicks;

    private int heartClicks;
    private int missedHeartClicks;

    public int getPlusTimeClicks() {
        return plusTimeClicks;
    }

    public void setPlusTimeClicks(int plusTimeClicks) {
        this.plusTimeClicks = plusTimeClicks;
    }

    public int getMissedPlusTimeClicks() {
        return missedPlusTimeClicks;
    }

    public void setMissedPlusTimeClicks(int missedPlusTimeClicks) {
        this.missedPlusTimeClicks = missedPlusTimeClicks;
    }

    public int getHeartClicks() {
        return heartClicks;
    }

    public void setHeartClicks(int heartClicks) {
        this.heartClicks = heartClicks;
    }

    public int getMissedHeartClicks() {
        return missedHeartClicks;
    }

    public void setMissedHeartClicks(int missedHeartClicks) {
        this.missedHeartClicks = missedHeartClicks;
    }
}
