/*
 * A button view whose text and notification image scale with its smaller side, and whose clicks
 * play a short pulse before reaching the listener. On each layout change it sizes the text and
 * notification and makes level2 a square as wide as the view. It then animates the width of
 * level2's parent from 0 to the view's width over 2000ms.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

public class UserButtonView extends LinearLayout {

    private TextView more;
    private ImageView notification;
    private ImageView level2;

    public UserButtonView(Context context) {
        this(context, null);
    }

    public UserButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setNotificationVisibility(boolean visible) {
        notification.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // minSize 200 gives 50px text, a 25px square notification, a 60px top margin and a 30px
        // right margin.
        if (changed) {
            int width = getWidth();
            int height = getHeight();
            int minSize = Math.min(width, height);

            int textSize = minSize / 4;
            more.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The cast requires notification's parent in the layout to be a ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) notification.getLayoutParams();
            params.height = params.width = (int) (0.125f * minSize);
            params.topMargin = (int) (0.3f * minSize);
            params.rightMargin = (int) (0.15f * minSize);
            notification.requestLayout();

            initLevel2Width();
            // Runs on each changed layout, so every size change starts a new sweep from width 0.
            startLevel2();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The given listener is wrapped: the view scales from 1 to 1.1 and back over 150ms, then
        // the listener gets the clicked view. A null listener still gets the pulse, as a wrapper
        // is always set.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAnimator.create()
                    .addScale(UserButtonView.this, 1f, 1.1f, 1f)
                    .withDuration(150)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onClick(v);
                            }
                        }
                    })
                    .start();
            }
        });
    }

    private void initLevel2Width() {
        level2.getLayoutParams().width = getWidth();
        // Height also takes getWidth, making level2 a square of the view's width.
        level2.getLayoutParams().height = getWidth();
        level2.requestLayout();
    }

    private void startLevel2() {
        // Sweeps the width of level2's parent, not level2 itself, from 0 to this view's width with
        // acceleration and deceleration.
        ValueAnimator animator = ValueAnimator.ofInt(0, getWidth());
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int width = (int) valueAnimator.getAnimatedValue();
                // The cast requires that parent to be a ConstraintLayout; its width is set and
                // laid out again on each frame.
                ConstraintLayout parent = (ConstraintLayout) level2.getParent();
                parent.getLayoutParams().width = width;
                parent.requestLayout();
            }
        });
        animator.start();
    }

    private void init(Context context) {
        // Attaches the layout's views to this view; onLayout later sizes them.
        LayoutInflater.from(context).inflate(R.layout.component_user_button, this);

        more = findViewById(R.id.more_text);
        level2 = findViewById(R.id.level_2);
        notification = findViewById(R.id.notification);
    }
}
