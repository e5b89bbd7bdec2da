/*
 * Runs a press-and-hold scan over a fingerprint-style image. A touch down on level1 shows level3
 * and slides it down level1 over 2000 ms while level2 pulses in scale. If the finger lifts, is
 * cancelled or leaves level1 before the sweep ends, both animators stop. If the sweep completes,
 * the bar is hidden, the pulse is stopped, and a random one-in-five roll decides between calling
 * the listener's addCoins() with a 200 ms vibration and a plain 100 ms vibration. The animators
 * and the touch listener are only created on a layout pass that changes the bounds, so touches
 * before that are not handled.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.synenor.android.R;
import com.synenor.android.client.ui.game.listeners.CancelableAnimatorListener;
import com.synenor.android.client.ui.game.utils.GameUtils;
import com.synenor.android.client.utils.AppAnimator;

import java.util.Random;

public class UserFingerprintView extends LinearLayout implements View.OnTouchListener {

    private ImageView level1;
    private ImageView level2;
    private ImageView level3;
    private AppAnimator animator;
    private AppAnimator fingerAnimator;
    private Random random;
    /**
     * Optional; when it is null, a completed scan never awards coins and always uses the short
     * vibration.
     */
    private Listener listener;

    public UserFingerprintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        random = new Random();
    }

    public UserFingerprintView(Context context) {
        this(context, null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The scan bar is 10% of level1's height and travels 90% of it, so its bottom ends at
            // level1's bottom. For a 300 px level1, the bar is 30 px and moves 270 px.
            level3.getLayoutParams().height = (int) (level1.getHeight() * 0.1f);
            level3.requestLayout();
            animator = AppAnimator.create()
                    .addTranslationY(level3, 0f,
                            level1.getHeight() * 0.9f)
                    .withDuration(2000)
                    .addListener(new CancelableAnimatorListener() {
                        @Override
                        public void onAnimationFinish(Animator animation) {
                            level3.setVisibility(INVISIBLE);
                            fingerAnimator.cancel();
                            // nextInt(5) == 0 holds for one of five equally likely values, so a
                            // finished scan with a listener set awards coins about 20% of the
                            // time.
                            if (listener != null && random.nextInt(5) == 0) {
                                listener.addCoins();
                                GameUtils.makeVibrate(getContext(), 200, true);
                            } else {
                                GameUtils.makeVibrate(getContext(), 100, true);
                            }
                        }
                    });
            // Scales level2 1 → 1.05 → 1 every 500 ms until cancelled.
            fingerAnimator = AppAnimator.create()
                    .addScale(level2, 1, 1.05f, 1)
                    .withDuration(500)
                    .withRepeatInfinite()
                    .addListener(new AnimatorListenerAdapter() {

                        // Puts level2 back to its normal size, since a cancel can stop it partway
                        // through a pulse.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            level2.setScaleX(1);
                            level2.setScaleY(1);
                        }
                    });
            // The touch listener goes on level1, so the bounds checks in onTouch are relative to
            // level1.
            level1.setOnTouchListener(this);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_fingerprint, this);
        level1 = findViewById(R.id.level_1);
        level2 = findViewById(R.id.level_2);
        level3 = findViewById(R.id.level_3);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN makes level1 receive the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            level3.setVisibility(VISIBLE);
            animator.start();
            fingerAnimator.start();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A gesture taken over by a parent ends with a cancel instead of an up.
            cancelAnimations();
            // Consumed so that no other handler reacts to the end of the gesture.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The coordinates are relative to v, so leaving its rectangle on any side cancels the
            // scan. After a cancel the event falls through to return false.
            float x = event.getAxisValue(MotionEvent.AXIS_X);
            float y = event.getAxisValue(MotionEvent.AXIS_Y);
            if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                cancelAnimations();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing once the sweep has finished, so a lift after a completed scan leaves the hidden
     * bar and the finish handling untouched.
     */
    private void cancelAnimations() {
        if (animator.isRunning()) {
            level3.setVisibility(INVISIBLE);
            animator.cancel();
            fingerAnimator.cancel();
        }
    }

    /**
     * Receives the coin award when a completed scan wins the one-in-five roll.
     */
    public interface Listener {
        void addCoins();
    }
}
