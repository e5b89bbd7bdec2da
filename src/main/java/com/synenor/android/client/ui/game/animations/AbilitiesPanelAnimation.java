/*
 * Slides a view vertically from an offset of fromY pixels back to its laid-out position.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.TranslateAnimation;

public class AbilitiesPanelAnimation extends TranslateAnimation {

    public AbilitiesPanelAnimation(int duration, float fromY) {
        super(0.0f, 0.0f, fromY, 0.0f);

        setDuration(duration);
    }
}
