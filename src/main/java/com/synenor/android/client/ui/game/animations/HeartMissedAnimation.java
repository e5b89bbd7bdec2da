/*
 * Fades a view to fully transparent and keeps it that way once finished.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.AlphaAnimation;

public class HeartMissedAnimation extends AlphaAnimation {

    public HeartMissedAnimation(int duration) {
        super(1.0f, 0.0f);

        setFillAfter(true);
        setDuration(duration);
    }
}
