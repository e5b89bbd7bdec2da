package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

/**
 * Eight pie segments that fade in a staggered wave which restarts endlessly.
 */
public class UserPieView extends LinearLayout {

    private ImageView level1, level2, level3, level4, level5, level6, level7, level8;

    private TextView coins;

    private AppAnimator levelsAnimator;

    public UserPieView(Context context) {
        this(context, null);
    }

    public UserPieView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        startLevels();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        levelsAnimator.cancel();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_pie, this);

        level1 = findViewById(R.id.level_1);
        level2 = findViewById(R.id.level_2);
        level3 = findViewById(R.id.level_3);
        level4 = findViewById(R.id.level_4);
        level5 = findViewById(R.id.level_5);
        level6 = findViewById(R.id.level_6);
        level7 = findViewById(R.id.level_7);
        level8 = findViewById(R.id.level_8);
    }

    private void startLevels() {

        // Array order sets the order in which the segments fade.
        ImageView[] pieParts = {
                level1, level2, level3, level4, level5, level6, level7, level8
        };

        AppAnimator animator = null;

        // Segment i waits 80 * (i + 1) ms: 80 ms for the first, 640 ms for the eighth, each fading
        // from 1.0 to 0.2 over 400 ms.
        for (int i = 0; i < pieParts.length ; i++) {
            animator = AppAnimator.create()
                    .addAlpha(pieParts[i], 1.0f, 0.2f)
                    .withDuration(400)
                    .withStartDelay(80 * (i + 1))
                    .start();
        }

        // Restart the sequence once the last part begins animating
        levelsAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            // Restarting at the start of the last segment, not its end, makes the next wave begin
            // 80 ms later while the current one is still fading, so the waves overlap. A cancel
            // during the delay reports a start too, with the animator not running.
            @Override
            public void onAnimationStart(Animator animation) {
                if (animation.isRunning()) {
                    startLevels();
                }
            }
        });
    }
}
