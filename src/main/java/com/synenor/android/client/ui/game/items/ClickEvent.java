package com.synenor.android.client.ui.game.items;

import java.io.Serializable;

/**
 * One recorded click: the milliseconds since the turn started and the pixel distance from the
 * previously clicked square (0 for the first click).
 */
public class ClickEvent implements Serializable {

    /**
     * Both fields are final, so a recorded click never changes after it is made.
     */
    private final long time;
    private final float distance;

    public ClickEvent(long time, float distance) {
        this.time = time;
        this.distance = distance;
    }

    public long getTime() {
        return time;
    }

    public float getDistance() {
        return distance;
    }
}
