/*
 * Calls onAnimationFinish only when an animation ends without being cancelled: start sets a flag,
 * cancel clears it, and end checks it.
 */
package com.synenor.android.client.ui.game.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class CancelableAnimatorListener extends AnimatorListenerAdapter {
    private boolean shouldFinish;

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationCancel before onAnimationEnd, so clearing the flag here stops
        // the finish callback for a cancelled run.
        shouldFinish = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (shouldFinish) {
            onAnimationFinish(animation);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        shouldFinish = true;
    }

    public abstract void onAnimationFinish(Animator animation);
}
