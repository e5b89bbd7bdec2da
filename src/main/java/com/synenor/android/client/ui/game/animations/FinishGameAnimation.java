/*
 * Blinks a view by fading it from opaque to transparent and back at a steady rate, repeating until
 * it is cancelled.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class FinishGameAnimation extends AlphaAnimation {

    public FinishGameAnimation(int duration) {
        super(1, 0);

        setDuration(duration);
        setInterpolator(new LinearInterpolator());
        setRepeatCount(Animation.INFINITE);
        setRepeatMode(Animation.REVERSE);
    }
}
