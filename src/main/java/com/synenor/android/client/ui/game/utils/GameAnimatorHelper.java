/*
 * Keeps AppAnimator instances keyed by integer id and rescales each running one when slow motion
 * is switched, doubling or halving both its duration and its elapsed play time.
 */
package com.synenor.android.client.ui.game.utils;

import com.synenor.android.client.utils.AppAnimator;

import java.util.HashMap;
import java.util.Map;

public class GameAnimatorHelper {
    private Map<Integer, AppAnimator> animators = new HashMap<>();

    public GameAnimatorHelper() {

    }

    public void put(int id, AppAnimator animator) {
        animators.put(id, animator);
    }

    public void setSlowMotionEnabled(boolean enabled) {
        for (AppAnimator animator : animators.values()) {
            if (animator.isRunning()) {
                long time = animator.getCurrentPlayTime();
                // Scaling both values keeps the same progress fraction: 300 ms into 1000 ms
                // becomes 600 of 2000 when enabling, or 150 of 500 when disabling.
                long newTime = enabled ? time * 2 : time / 2;
                long duration = animator.getDuration();
                long newDuration = enabled ? duration * 2 : duration / 2;
                animator.cancel();
                animator.start();
                animator.withDuration(newDuration);
                animator.withCurrentPlayTime(newTime);
            }
        }
    }
}
