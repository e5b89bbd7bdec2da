/*
 * Slides a view horizontally from fromX to toX and keeps it at toX once finished.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.TranslateAnimation;

public class HeartLostAnimation extends TranslateAnimation {

    public HeartLostAnimation(int duration, float fromX, float toX) {
        super(fromX, toX, 0.0f, 0.0f);

        setFillAfter(true);
        setDuration(duration);
    }
}
