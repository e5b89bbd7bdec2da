/*
 * A result row that shows a title, a value and an optional diff, whose content scrolls back and
 * forth on its own when it is wider than its scroll container. The constructor inflates the layout
 * and then takes the title from the first styleable attribute. After the first layout pass, a
 * posted task measures the overflow and starts an endless reversing scroll. That scroll is
 * cancelled when the view leaves the window.
 */
package com.synenor.android.client.ui.game.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

public class ResultItemView extends LinearLayout {
    private HorizontalScrollView container;
    private TextView title;
    private TextView value;
    private TextView diff;
    private AppAnimator scrollAnimator;

    public ResultItemView(Context context) {
        this(context, null);
    }

    public ResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ResultItemView,
                0, 0);
        try {
            String text = a.getString(0);
            // With no title attribute, getString gives null and the layout's own title text stays.
            if (text != null) {
                title.setText(text);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the title throws.
            a.recycle();
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_result_item, this);
        container = findViewById(R.id.container);
        title = findViewById(R.id.title);
        value = findViewById(R.id.value);
        diff = findViewById(R.id.diff);

        // disable user touch
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every event keeps manual drags from moving scrollX while the animator
                // drives it.
                return true;
            }
        });

        // Post an runnable to create the animation after view is measured.
        // This is needed for us to get the final width of the view for the animation.
        post(new Runnable() {
            @Override
            public void run() {
                // Overflow is the first child's width minus the visible width. For example, 500 px
                // of content in a 300 px container scrolls 200 px, taking 6000 ms each way at 30
                // ms per pixel. Content that fits gives zero or less, and no animator is made.
                int scrollDistance = container.getChildAt(0).getWidth() - container.getWidth();
                if (scrollDistance > 0) {
                    scrollAnimator = AppAnimator.create()
                            .add(ObjectAnimator.ofInt(container, "scrollX", 0, scrollDistance))
                            .withDuration(scrollDistance * 30)
                            .withRepeatMode(ValueAnimator.REVERSE)
                            .withRepeatInfinite()
                            .withLinearInterpolator()
                            .start();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Still null when the content fits or the posted task has not yet run.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setDiff(String value, int colorRes) {
        // The diff stays hidden until the first setDiff. colorRes is a colour resource id,
        // resolved through getColor.
        diff.setVisibility(View.VISIBLE);
        diff.setText(value);
        diff.setTextColor(getColor(colorRes));
    }

    protected int getColor(int colorRes) {
        return ContextCompat.getColor(getContext() ,colorRes);
    }
}
