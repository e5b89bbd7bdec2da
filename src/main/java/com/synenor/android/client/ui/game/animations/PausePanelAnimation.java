/*
 * Slides a view horizontally from an offset of fromX pixels back to its laid-out position.
 */
package com.synenor.android.client.ui.game.animations;

import android.view.animation.TranslateAnimation;

public class PausePanelAnimation extends TranslateAnimation {


    public PausePanelAnimation(int duration, float fromX) {
        super(fromX, 0.0f, 0.0f, 0.0f);

        setDuration(duration);
    }
}
