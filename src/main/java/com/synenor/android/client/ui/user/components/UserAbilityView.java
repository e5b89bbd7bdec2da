/*
 * Shows a number with an icon over a rotated group of 32 image pieces that fade one after another
 * in a repeating wave. The constructor inflates the layout, applies an optional android:src icon,
 * rotates the group and starts the wave. onLayout sizes the icon and text from the smaller side,
 * and detaching cancels the animator that would start the next wave.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

import java.util.Random;

public class UserAbilityView extends LinearLayout {

    /**
     * Holds the 32 pieces; rotated once at construction to a random whole degree from 0 to 359.
     */
    private ConstraintLayout level2Container;

    private ImageView level2Part1;
    private ImageView level2Part2;
    private ImageView level2Part3;
    private ImageView level2Part4;
    private ImageView level2Part5;
    private ImageView level2Part6;
    private ImageView level2Part7;
    private ImageView level2Part8;
    private ImageView level2Part9;
    private ImageView level2Part10;
    private ImageView level2Part11;
    private ImageView level2Part12;
    private ImageView level2Part13;
    private ImageView level2Part14;
    private ImageView level2Part15;
    private ImageView level2Part16;
    private ImageView level2Part17;
    private ImageView level2Part18;
    private ImageView level2Part19;
    private ImageView level2Part20;
    private ImageView level2Part21;
    private ImageView level2Part22;
    private ImageView level2Part23;
    private ImageView level2Part24;
    private ImageView level2Part25;
    private ImageView level2Part26;
    private ImageView level2Part27;
    private ImageView level2Part28;
    private ImageView level2Part29;
    private ImageView level2Part30;
    private ImageView level2Part31;
    private ImageView level2Part32;
    
    /**
     * Shows the number given to setCount; its text size follows the view's smaller side.
     */
    private TextView value;

    /**
     * Icon from the layout, replaced by android:src when set; sized to a quarter of the smaller
     * side.
     */
    private ImageView icon;

    /**
     * Last animator of the current wave, replaced on every restart, so cancel reaches the one
     * whose start would trigger the next wave.
     */
    private AppAnimator level2Animator;

    public UserAbilityView(Context context) {
        this(context, null);
    }

    public UserAbilityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init must run first, since initAttributes and the rotation below use the views it looks
        // up.
        init(context);
        initAttributes(context, attrs);
        level2Container.setRotation(new Random().nextInt(360));
        startLevel2();
    }

    public void setCount(int count) {
        // Writes the count as plain decimal text.
        value.setText(String.valueOf(count));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when bounds change: a 200 by 160 view gives minSize 160, a
        // 40px icon and 32px text.
        if (changed) {
            int width = getWidth();
            int height = getHeight();
            int minSize = Math.min(width, height);

            int iconSize = minSize / 4;
            icon.getLayoutParams().width = iconSize;
            icon.getLayoutParams().height = iconSize;
            icon.requestLayout();

            int textSize = minSize / 5;
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the restart loop, as the listener only restarts while this animator runs.
        level2Animator.cancel();
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated layout's views to this view.
        LayoutInflater.from(context).inflate(R.layout.component_user_ability, this);
        
        level2Container = findViewById(R.id.level_2_container);
        
        level2Part1 = findViewById(R.id.level_2_part_1);
        level2Part2 = findViewById(R.id.level_2_part_2);
        level2Part3 = findViewById(R.id.level_2_part_3);
        level2Part4 = findViewById(R.id.level_2_part_4);
        level2Part5 = findViewById(R.id.level_2_part_5);
        level2Part6 = findViewById(R.id.level_2_part_6);
        level2Part7 = findViewById(R.id.level_2_part_7);
        level2Part8 = findViewById(R.id.level_2_part_8);
        level2Part9 = findViewById(R.id.level_2_part_9);
        level2Part10 = findViewById(R.id.level_2_part_10);
        level2Part11 = findViewById(R.id.level_2_part_11);
        level2Part12 = findViewById(R.id.level_2_part_12);
        level2Part13 = findViewById(R.id.level_2_part_13);
        level2Part14 = findViewById(R.id.level_2_part_14);
        level2Part15 = findViewById(R.id.level_2_part_15);
        level2Part16 = findViewById(R.id.level_2_part_16);
        level2Part17 = findViewById(R.id.level_2_part_17);
        level2Part18 = findViewById(R.id.level_2_part_18);
        level2Part19 = findViewById(R.id.level_2_part_19);
        level2Part20 = findViewById(R.id.level_2_part_20);
        level2Part21 = findViewById(R.id.level_2_part_21);
        level2Part22 = findViewById(R.id.level_2_part_22);
        level2Part23 = findViewById(R.id.level_2_part_23);
        level2Part24 = findViewById(R.id.level_2_part_24);
        level2Part25 = findViewById(R.id.level_2_part_25);
        level2Part26 = findViewById(R.id.level_2_part_26);
        level2Part27 = findViewById(R.id.level_2_part_27);
        level2Part28 = findViewById(R.id.level_2_part_28);
        level2Part29 = findViewById(R.id.level_2_part_29);
        level2Part30 = findViewById(R.id.level_2_part_30);
        level2Part31 = findViewById(R.id.level_2_part_31);
        level2Part32 = findViewById(R.id.level_2_part_32);
        
        icon = findViewById(R.id.icon);
        value = findViewById(R.id.value);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The icon drawable comes from android:src. Without it, the layout's icon stays.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UserAbilityView, 0 ,0);
        try {
            Drawable iconDrawable = a.getDrawable(R.styleable.UserAbilityView_android_src);
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
            }
        }
        finally {
            // Recycled in finally so the TypedArray is released even if reading the drawable
            // throws.
            a.recycle();
        }
    }


    /**
     * Each piece fades from 1 to 0 over 1500ms, 50ms after the one before, so piece 32 starts at
     * 1600ms. When the last animator starts, the whole cycle begins again, so this runs until the
     * view is detached.
     */
    private void startLevel2() {
        // Array order is fade order: piece 1 starts first.
        ImageView[] array = { level2Part1, level2Part2, level2Part3, level2Part4, level2Part5, level2Part6,
                level2Part7, level2Part8, level2Part9, level2Part10, level2Part11, level2Part12,
                level2Part13, level2Part14, level2Part15, level2Part16, level2Part17, level2Part18,
                level2Part19, level2Part20, level2Part21, level2Part22, level2Part23, level2Part24,
                level2Part25, level2Part26, level2Part27, level2Part28, level2Part29, level2Part30,
                level2Part31, level2Part32 };
        AppAnimator animator = null;
        // Each pass creates and starts a separate animator; only piece 32's is kept in animator
        // after the loop.
        for (int k = 0; k < array.length; k++) {
            animator = AppAnimator.create()
                    .addAlpha(array[k], 1f, 0f)
                    .withDuration(1500)
                    .withAccelerateDecelerateInterpolator()
                    .withStartDelay((k + 1) * 50)
                    .start();
        }
        // Only the final animator gets the listener, and it fires when that animator starts, not
        // when it ends. A cancel during the delay reports a start too, with the animator not
        // running.
        level2Animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animation.isRunning()) {
                    // A new wave starts 1600ms into the old one, so piece k restarts 1600ms after
                    // it last began and 100ms after that fade ended, while later pieces of the old
                    // wave are still fading.
                    startLevel2();
                }
            }
        });
    }
}
