/*
 * Fades a view out while moving it up by moveUp pixels, then tells an optional listener that it
 * has ended. The two child animations share one interpolator and run together as one set.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class PlusTimeAnimation extends AnimationSet implements Animation.AnimationListener {

    private PlusTimeAnimationListener listener;

    public PlusTimeAnimation(int duration, int moveUp, PlusTimeAnimationListener listener) {
        super(true);

        this.listener = listener;

        addAnimations(moveUp);
        // Set after the children are added so that they all run for the same duration.
        setDuration(duration);
        setAnimationListener(this);
    }

    /**
     * A negative y delta moves the view upward. A moveUp of 40 ends the view 40 pixels above where
     * it started.
     */
    private void addAnimations(int moveUp) {
        addAnimation(new AlphaAnimation(1.0f, 0.0f));
        addAnimation(new TranslateAnimation(
                0.0f, 0.0f,
                0.0f, 0 - moveUp
        ));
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

    public interface PlusTimeAnimationListener {
        void onAnimationEnd();
    }

}
