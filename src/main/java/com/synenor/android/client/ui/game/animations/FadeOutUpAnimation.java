/*
 * Fades a view out while lifting it 50 pixels, for use with the AndroidViewAnimations library.
 * Both animators go into one set and play together, so the fade and the rise start and end at the
 * same time.
 */
package com.synenor.android.client.ui.game.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class FadeOutUpAnimation extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        AnimatorSet animatorSet = getAnimatorAgent();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        target,
                        "alpha",
                        1.0f, 0.0f
                ),
                ObjectAnimator.ofFloat(
                        target,
                        "translationY",
                        0, -50
                )
        );

    }
}
