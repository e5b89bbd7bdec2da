/*
 * Draws a score badge whose decorative layers keep moving while the view is attached: one image
 * and one container spin in opposite directions, and eight parts of the container pulse in a
 * repeating wave. The constructor inflates the layout, applies the XML title, then starts every
 * animation, and onDetachedFromWindow cancels the three kept animators. Callers set the score and
 * rank text, and onLayout scales all three text sizes to the view's smaller side.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

import java.util.Random;

public class UserScoreView extends LinearLayout {

    private ImageView level1;
    private ConstraintLayout level3Container;
    private ImageView level3Part1, level3Part2, level3Part3, level3Part4;
    private ImageView level3Part5, level3Part6, level3Part7, level3Part8;
    private TextView title;
    private TextView value;
    private TextView position;

    /**
     * Shared by both spinning layers to pick random starting offsets into their cycles.
     */
    private Random random = new Random();

    private AppAnimator level1Animator;
    private AppAnimator level3ContainerAnimator;
    private AppAnimator level3ItemsAnimator;

    public UserScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        // The title must exist before initAttributes writes to it, and the animations start last,
        // after every part has been looked up.
        initAttributes(context, attrs);

        startLevel1();
        startLevel3();
    }

    public UserScoreView(Context context) {
        this(context, null);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setPosition(int value) {
        // -1 clears the rank text; any other value is shown with a leading hash, e.g. 7 becomes
        // "#7".
        if (value == -1) {
            this.position.setText(null);
        }
        else {
            this.position.setText(String.format("#%d", value));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Sizes are recomputed only when the bounds change, using integer division of the smaller
        // side: a 600 by 480 view gives size 480, so the value text is 80 px, the position 48 px
        // and the title 40 px.
        if (changed) {
            int size = Math.min(getWidth(), getHeight());

            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 6);
            position.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 10);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 12);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the kept animators stops the self-restarting wave, since its listener starts
        // a new wave only when the animator is running.
        level1Animator.cancel();
        level3ContainerAnimator.cancel();
        level3ItemsAnimator.cancel();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_user_score, this);

        level1 = findViewById(R.id.level_1);

        level3Container = findViewById(R.id.level_3_container);
        level3Part1 = findViewById(R.id.level_3_part_1);
        level3Part2 = findViewById(R.id.level_3_part_2);
        level3Part3 = findViewById(R.id.level_3_part_3);
        level3Part4 = findViewById(R.id.level_3_part_4);
        level3Part5 = findViewById(R.id.level_3_part_5);
        level3Part6 = findViewById(R.id.level_3_part_6);
        level3Part7 = findViewById(R.id.level_3_part_7);
        level3Part8 = findViewById(R.id.level_3_part_8);

        title = findViewById(R.id.title);
        value = findViewById(R.id.value);
        position = findViewById(R.id.position);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.UserScoreView,
                0,
                0);

        try {
            String textValue = a.getString(R.styleable.UserScoreView_android_text);

            if (textValue != null) {
                title.setText(textValue);
            }
        }
        finally {
            a.recycle();
        }
    }

    private void startLevel1() {
        // A random play time from 0 to 4999 ms starts the 5000 ms spin at a random angle, so
        // separate instances are not in step.
        level1Animator = AppAnimator.create()
                .addRotation(level1, 0, 360)
                .withDuration(5000)
                .withRepeatInfinite()
                .withCurrentPlayTime(random.nextInt(5000))
                .withLinearInterpolator()
                .start();
    }

// Level 3:

    private void startLevel3() {
        startLevel3Container();
        startLevel3Items();
    }

    private void startLevel3Container() {
        // Spins the opposite way to level1 (0 to -360) over 7500 ms, also from a random offset
        // within one cycle.
        level3ContainerAnimator = AppAnimator.create()
                .addRotation(level3Container, 0, -360)
                .withDuration(7500)
                .withRepeatInfinite()
                .withCurrentPlayTime(random.nextInt(7500))
                .withLinearInterpolator()
                .start();
    }

    private void startLevel3Items() {
        // Parts run 1, then 8 down to 2, so the wave travels against the numbering order.
        ImageView[] items = {
          level3Part1, level3Part8, level3Part7, level3Part6,
                level3Part5, level3Part4, level3Part3, level3Part2
        };

        AppAnimator animator = null;

        for (int i = 0; i < items.length ; i++) {
            // Part i waits 1000*(i+1) ms, so part1 starts at 1000 ms and the last at 8000 ms. Each
            // 3000 ms pulse goes from 0.3 to full and back, so about three parts are lit at once.
            animator = AppAnimator.create()
                    .addAlpha(items[i], 0.3f, 1.0f, 1.0f, 0.3f)
                    .withDuration(3000)
                    .withAccelerateDecelerateInterpolator()
                    .withStartDelay(1000 * (i + 1))
                    .start();
        }

        // Restarting when the last part starts means a new wave begins 1000 ms later, keeping the
        // pulse continuous; each wave creates new animators rather than reusing the old ones. A
        // cancel during the delay reports a start too, with the animator not running.
        level3ItemsAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animation.isRunning()) {
                    startLevel3Items();
                }
            }
        });
    }
}
