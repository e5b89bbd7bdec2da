/*
 * Animates view backgrounds over 500 ms and hands each intermediate frame to a listener as a fresh
 * Drawable. One transformer blends a two-band vertical gradient to or from a single colour; the
 * other blends one solid colour into another. Callers set colours and the listener, then call
 * start. Each transformer holds one listener, which a later addUpdateListener replaces.
 */
package com.synenor.android.client.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class AppBackgroundHelper {

    public interface DrawableUpdateListener {
        void onBackgroundDrawableUpdate(Drawable drawable);
    }

    /**
     * The beach colours are fixed at construction; color and transformTo set the direction from
     * the last call to setFromColor or setToColor, and with neither call transformTo stays false.
     */
    public static class BeachBackgroundTransformer {

        private DrawableUpdateListener listener;
        private int beachTopColor;
        private int beachBottomColor;
        private int color;
        private boolean transformTo;

        public BeachBackgroundTransformer(int beachTopColor, int beachBottomColor) {
            this.beachTopColor = beachTopColor;
            this.beachBottomColor = beachBottomColor;
        }

        public void setFromColor(int fromColor) {
            this.transformTo = false;
            this.color = fromColor;
        }

        public void setToColor(int toColor) {
            this.transformTo = true;
            this.color = toColor;
        }

        public void addUpdateListener(DrawableUpdateListener listener) {
            this.listener = listener;
        }

        /**
         * Runs two colour animations of equal length, one per band, and builds a new gradient
         * drawable on each frame of the top one.
         */
        public void start() {
            ValueAnimator colorTopAnimation;
            ValueAnimator colorBottomAnimation;
            if (transformTo) {
                colorTopAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), beachTopColor, color);
                colorBottomAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), beachBottomColor, color);
            } else {
                colorTopAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), color, beachTopColor);
                colorBottomAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), color, beachBottomColor);
            }
            colorTopAnimation.setDuration(500);
            colorBottomAnimation.setDuration(500);
            // Only the top animation listens; it reads the bottom animation's current value, which
            // has been started just before, so each drawable carries both bands at about the same
            // moment.
            colorTopAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topColor = (int) colorTopAnimation.getAnimatedValue();
                    int bottomColor = (int) colorBottomAnimation.getAnimatedValue();
                    PaintDrawable drawable = new PaintDrawable();
                    drawable.setShape(new RectShape());
                    drawable.setShaderFactory(new BeachBackgroundShaderFactory(topColor, bottomColor));
                    if (listener != null) {
                        listener.onBackgroundDrawableUpdate(drawable);
                    }
                }
            });
            colorBottomAnimation.start();
            colorTopAnimation.start();
        }

        /**
         * Supplies the gradient shader, sized to the drawable's bounds when the drawable is laid
         * out.
         */
        public static class BeachBackgroundShaderFactory extends ShapeDrawable.ShaderFactory {

            private int topColor;
            private int bottomColor;

            public BeachBackgroundShaderFactory(int topColor, int bottomColor) {
                this.topColor = topColor;
                this.bottomColor = bottomColor;
            }

            @Override
            public Shader resize(int width, int height) {
                // Vertical gradient down the horizontal middle: the top colour fills 0 to 45
                // percent of the height, the two blend between 45 and 55 percent, and the bottom
                // colour fills the rest, with CLAMP holding the edge colours. For a height of 1000
                // the blend spans 450 to 550.
                return new LinearGradient(width / 2, 0, width / 2, height,
                        new int[]{topColor, topColor, bottomColor, bottomColor},
                        new float[]{0.0f, 0.45f, 0.55f, 1f},
                        Shader.TileMode.CLAMP);
            }
        }
    }

    public static class ColorBackgroundTransformer {

        private int fromColor;
        private int toColor;
        private DrawableUpdateListener listener;

        public ColorBackgroundTransformer(int fromColor, int toColor) {
            this.fromColor = fromColor;
            this.toColor = toColor;
        }

        public void addUpdateListener(DrawableUpdateListener listener) {
            this.listener = listener;
        }

        /**
         * Each frame wraps the interpolated ARGB colour in a new ColorDrawable.
         */
        public void start() {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            colorAnimation.setDuration(500);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int color = (int) animator.getAnimatedValue();
                    if (listener != null) {
                        listener.onBackgroundDrawableUpdate(new ColorDrawable(color));
                    }
                }
            });
            colorAnimation.start();
        }
    }
}
