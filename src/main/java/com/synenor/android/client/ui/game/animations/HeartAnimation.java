/*
 * Moves a view by x and y pixels from its current place and reports the end to an optional
 * callback.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class HeartAnimation extends TranslateAnimation implements Animation.AnimationListener {

    private HeartAnimationListener listener;

    public HeartAnimation(int duration, float x, float y, HeartAnimationListener listener) {
        super(0.0f, x, 0.0f, y);

        this.listener = listener;

        setDuration(duration);
        // The animation is its own listener, so replacing it with setAnimationListener would stop
        // the callback.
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
