/*
 * Gives a damped oscillation that settles at 1, computed as 1 − e^(−t/amplitude)·cos(frequency·t).
 * At t = 0 it returns 0. A larger amplitude slows the decay, and a larger frequency adds more
 * bounces.
 */
package com.synenor.android.client.utils;

import android.view.animation.Interpolator;

public class SquareBounceInterpolator implements Interpolator {
    private double mAmplitude;
    private double mFrequency;

    public SquareBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
