/*
 * Fades a view from half opacity to fully transparent, for use with the AndroidViewAnimations
 * library. prepare loads a single alpha animator into the library's animator set.
 */
package com.synenor.android.client.ui.game.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class AbilityClickedAnimation extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        AnimatorSet animatorSet = getAnimatorAgent();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        target,
                        "alpha",
                        0.5f, 0.0f
                )
        );

    }
}
