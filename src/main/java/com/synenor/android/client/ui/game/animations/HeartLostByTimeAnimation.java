/*
 * Blinks a view a given number of times with linear fades, then reports the end through its own
 * listener interface, which is separate from the one in HeartAnimation.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class HeartLostByTimeAnimation extends AlphaAnimation implements Animation.AnimationListener {

    private HeartAnimationListener listener;

    public HeartLostByTimeAnimation(int duration, int repeat, HeartAnimationListener listener) {
        super(1, 0);

        this.listener = listener;

        setDuration(duration);
        setInterpolator(new LinearInterpolator());
        // Reversing makes each repeat run the fade backwards. A repeat of 2 gives three passes: 1
        // to 0, 0 to 1, then 1 to 0.
        setRepeatCount(repeat);
        setRepeatMode(Animation.REVERSE);
        setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public interface HeartAnimationListener {
        void onAnimationEnd();
    }
}
