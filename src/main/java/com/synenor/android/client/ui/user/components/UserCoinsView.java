/*
 * Shows a locale-formatted coin count and endlessly moves the level1 image around the edges of
 * coinsContainer. The motion is a chain of ten translation animators, all started at once, each
 * with a start delay equal to the end time of the step before it. The last step restarts the whole
 * chain when it finishes. The steps are stored in a map keyed 1..10, and each restart overwrites
 * those keys. A bounds change cancels the chain, resets the translation and builds it again from
 * the new sizes, and detaching cancels it.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.synenor.android.R;
import com.synenor.android.client.ui.game.listeners.CancelableAnimatorListener;
import com.synenor.android.client.utils.AppAnimator;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class UserCoinsView extends LinearLayout {

    private ConstraintLayout coinsContainer;
    private ImageView level1;
    private TextView coins;
    /**
     * Step number (1..10) to its running animator; later steps read the duration and start delay
     * of earlier entries to compute their own delay.
     */
    private Map<Integer, AppAnimator> animators;

    public UserCoinsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animators = new HashMap<>();
        init();
    }

    public UserCoinsView(Context context) {
        this(context, null);
    }

    /**
     * Uses the default locale's number format, so 12345 shows as "12,345" in a US locale.
     */
    public void setCoins(int value) {
        coins.setText(NumberFormat.getInstance().format(value));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The old animators must be cancelled before new ones are built, or both chains would
        // drive the same translation at once.
        if (changed) {
            if (!animators.isEmpty()) {
                for (AppAnimator animator : animators.values()) {
                    animator.cancel();
                }
            }
            // Clears any offset left by a cancelled step so the new chain starts from the image's
            // laid-out position.
            level1.setTranslationX(0);
            level1.setTranslationY(0);
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (AppAnimator animator : animators.values()) {
            animator.cancel();
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_coins, this);
        coinsContainer = findViewById(R.id.coins_container);
        coins = findViewById(R.id.coins);
        level1 = findViewById(R.id.level_1);
    }

    /**
     * Durations use the rule of 7 ms per pixel, with the distance truncated to int before
     * multiplying. For a 500×200 container and a 100×100 image, they are: step one (500 − (50 +
     * 200)) × 7 = 1750, vertical steps (200 − 100) × 7 = 700, full horizontal steps 400 × 7 =
     * 2800, and the shake 100 × 7 = 700.
     */
    private void startAnimation() {
        // Durations are 7 ms per pixel of travelled distance
        int firstAnimationDuration =
                (int) (coinsContainer.getWidth() - (level1.getWidth() / 2f + coinsContainer.getWidth() * 0.4f)) * 7;
        int secondAnimationDuration = (coinsContainer.getHeight() - level1.getHeight()) * 7;
        int thirdAnimationDuration = (coinsContainer.getWidth() - level1.getWidth()) * 7;
        int fourthAnimationDuration = (coinsContainer.getHeight() - level1.getHeight()) * 7;
        int shakeDuration = (int) (coinsContainer.getWidth() * 0.2f) * 7;
        // Step one moves right, from where the image's centre sits at 40% of the container width
        // to the right edge; it has no start delay.
        animators.put(1,
                AppAnimator.create()
                        .addTranslationX(
                                level1,
                                coinsContainer.getWidth() * 0.4f - level1.getWidth() / 2f,
                                coinsContainer.getWidth() - level1.getWidth())
                        .withDuration(firstAnimationDuration)
                        .withLinearInterpolator()
                        .start());
        // Step two moves down to the bottom edge, delayed by step one's duration. In the 500×200
        // example, its delay is 1750 ms.
        animators.put(2,
                AppAnimator.create()
                        .addTranslationY(
                                level1,
                                0f,
                                coinsContainer.getHeight() - level1.getHeight())
                        .withDuration(secondAnimationDuration)
                        .withStartDelay(animators.get(1).getDuration())
                        .withLinearInterpolator()
                        .start());
        // Step three crosses back to the left edge. Its delay is the end time of step two, 1750 +
        // 700 = 2450 ms in the example.
        animators.put(3,
                AppAnimator.create()
                        .addTranslationX(
                                level1,
                                coinsContainer.getWidth() - level1.getWidth(),
                                0f)
                        .withDuration(thirdAnimationDuration)
                        .withStartDelay(animators.get(2).getDuration() + animators.get(2).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        // Step four rises back to the top, ending at 2450 + 2800 + 700 = 5950 ms in the example.
        animators.put(4,
                AppAnimator.create()
                        .addTranslationY(
                                level1,
                                coinsContainer.getHeight() - level1.getHeight(),
                                0f)
                        .withDuration(fourthAnimationDuration)
                        .withStartDelay(animators.get(3).getDuration() + animators.get(3).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        // Steps five and six push the image right by 20% of the container width and back, each
        // lasting shakeDuration.
        animators.put(5,
                AppAnimator.create()
                        .addTranslationX(
                                level1,
                                0f,
                                coinsContainer.getWidth() * 0.2f)
                        .withDuration(shakeDuration)
                        .withStartDelay(animators.get(4).getDuration() + animators.get(4).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        animators.put(6,
                AppAnimator.create()
                        .addTranslationX(
                                level1,
                                coinsContainer.getWidth() * 0.2f,
                                0f)
                        .withDuration(shakeDuration)
                        .withStartDelay(animators.get(5).getDuration() + animators.get(5).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        // Steps seven to nine repeat the loop around the edges in the opposite direction, reusing
        // the durations of steps four, three and two.
        animators.put(7,
                AppAnimator.create()
                        .addTranslationY(
                                level1,
                                0f,
                                coinsContainer.getHeight() - level1.getHeight())
                        .withDuration(fourthAnimationDuration)
                        .withStartDelay(animators.get(6).getDuration() + animators.get(6).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        animators.put(8,
                AppAnimator.create()
                        .addTranslationX(
                                level1,
                                0f,
                                coinsContainer.getWidth() - level1.getWidth())
                        .withDuration(thirdAnimationDuration)
                        .withStartDelay(animators.get(7).getDuration() + animators.get(7).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        animators.put(9,
                AppAnimator.create()
                        .addTranslationY(
                                level1,
                                coinsContainer.getHeight() - level1.getHeight(),
                                0f)
                        .withDuration(secondAnimationDuration)
                        .withStartDelay(animators.get(8).getDuration() + animators.get(8).getStartDelay())
                        .withLinearInterpolator()
                        .start());
        // Step ten returns the image to the same X as step one's start, closing the loop. In the
        // example, it ends at 13300 ms.
        animators.put(10,
                AppAnimator.create()
                        .addTranslationX(
                                level1,
                                coinsContainer.getWidth() - level1.getWidth(),
                                coinsContainer.getWidth() * 0.4f - level1.getWidth() / 2f)
                        .withDuration(firstAnimationDuration)
                        .withStartDelay(animators.get(9).getDuration() + animators.get(9).getStartDelay())
                        .withLinearInterpolator()
                        .addListener(new CancelableAnimatorListener() {
                            // Calls startAnimation() again, which builds ten new animators and
                            // overwrites map keys 1..10, so the motion repeats with sizes read
                            // fresh from the current layout.
                            @Override
                            public void onAnimationFinish(Animator animation) {
                                startAnimation();
                            }
                        })
                        .start());
    }
}
