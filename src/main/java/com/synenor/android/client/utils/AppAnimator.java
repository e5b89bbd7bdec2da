/*
 * Groups several property animators, each run separately, and applies shared settings to them
 * through chained calls. The first animator added stands for the group: listeners attach to it,
 * and the duration, delay, play time and running queries read from it. Settings reach only
 * animators already added, so views must be added before configuring. start launches each animator
 * on its own, so they run side by side.
 */
package com.synenor.android.client.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AppAnimator {

    /**
     * Order of addition is kept; first is set only while the list is empty, so it never changes
     * after the first add.
     */
    private List<ValueAnimator> animators = new ArrayList<>();
    private ValueAnimator first;

    private AppAnimator() {

    }

    public static AppAnimator create() {
        return new AppAnimator();
    }

    public AppAnimator addAlpha(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "alpha", values));
    }

    /**
     * Adds two animators with the same values, one per axis.
     */
    public AppAnimator addScale(View view, float... values) {
        return this.addScaleX(view, values).addScaleY(view, values);
    }

    public AppAnimator addScaleX(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "scaleX", values));
    }

    public AppAnimator addScaleY(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "scaleY", values));
    }

    public AppAnimator addTranslationX(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "translationX", values));
    }

    public AppAnimator addTranslationY(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "translationY", values));
    }

    public AppAnimator addRotation(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "rotation", values));
    }

    public AppAnimator addRotationY(View view, float... values) {
        return add(ObjectAnimator.ofFloat(view, "rotationY", values));
    }

    public AppAnimator add(ValueAnimator animator) {
        if (animators.isEmpty()) {
            this.first = animator;
        }
        animators.add(animator);
        return this;
    }

    /**
     * Reaches only animators present now; ones added later keep their own setting.
     */
    public AppAnimator withDuration(long duration) {
        for (ValueAnimator animator : animators) {
            animator.setDuration(duration);
        }
        return this;
    }

    public AppAnimator withStartDelay(long startDelay) {
        for (ValueAnimator animator : animators) {
            animator.setStartDelay(startDelay);
        }
        return this;
    }

    public AppAnimator withRepeatInfinite() {
        return withRepeatCount(ValueAnimator.INFINITE);
    }

    public AppAnimator withRepeatCount(int repeatCount) {
        for (ValueAnimator animator : animators) {
            animator.setRepeatCount(repeatCount);
        }
        return this;
    }

    public AppAnimator withRepeatMode(int repeatMode) {
        for (ValueAnimator animator : animators) {
            animator.setRepeatMode(repeatMode);
        }
        return this;
    }

    public AppAnimator withAccelerateDecelerateInterpolator() {
        return withInterpolator(new AccelerateDecelerateInterpolator());
    }

    public AppAnimator withLinearInterpolator() {
        return withInterpolator(new LinearInterpolator());
    }

    public AppAnimator withInterpolator(TimeInterpolator timeInterpolator) {
        for (ValueAnimator animator : animators) {
            animator.setInterpolator(timeInterpolator);
        }
        return this;
    }

    /**
     * Seeks every animator to the given time within its run.
     */
    public AppAnimator withCurrentPlayTime(long time) {
        for (ValueAnimator animator : animators) {
            animator.setCurrentPlayTime(time);
        }
        return this;
    }

    /**
     * Only the first animator gets the listener, so callbacks follow that animator alone; with
     * nothing added the listener is dropped.
     */
    public AppAnimator addListener(Animator.AnimatorListener listener) {
        if (first != null) {
            first.addListener(listener);
        }
        return this;
    }

    /**
     * Starts each animator in turn with no shared set, so differing durations or delays make them
     * finish at different times.
     */
    public AppAnimator start() {
        for (ValueAnimator animator : animators) {
            animator.start();
        }
        return this;
    }

    public void end() {
        for (ValueAnimator animator : animators) {
            animator.end();
        }
    }

    public void cancel() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
    }

    /**
     * Queries read the first animator and fall back to 0 or false when the group is empty.
     */
    public long getCurrentPlayTime() {
        return first != null ? first.getCurrentPlayTime() : 0;
    }

    public long getDuration() {
        return first != null ? first.getDuration() : 0;
    }

    public long getStartDelay() {
        return first != null ? first.getStartDelay() : 0;
    }

    public boolean isRunning() {
        return first != null && first.isRunning();
    }
}
