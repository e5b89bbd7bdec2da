/*
 * Renders a user avatar ring: a character image and an optional profile picture in the middle,
 * wrapped in layers that rotate or pulse for as long as the view is attached. The constructor
 * inflates the layout, looks up every layer and starts five animators, two of which restart
 * themselves wave after wave; onDetachedFromWindow cancels all of them. onLayout sizes the
 * character and picture relative to the view's smaller side, and the setters load images into them
 * through Glide with a circular crop.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.common.facade.Facade;

public class UserView extends LinearLayout {

    private ImageView picture;
    private ImageView character;

    private ImageView level1;

    private ImageView level2Part1, level2Part2, level2Part3, level2Part4;
    private ImageView level2Part5, level2Part6, level2Part7, level2Part8;
    private ImageView level2Part9, level2Part10, level2Part11, level2Part12;
    private ImageView level2Part13, level2Part14, level2Part15, level2Part16;

    private ImageView level3;

    private ConstraintLayout level5Container;
    private ImageView level5Part1, level5Part2, level5Part3, level5Part4;
    private ImageView level5Part5, level5Part6, level5Part7, level5Part8;

    private AppAnimator level1Animator;
    private AppAnimator level2Animator;
    private AppAnimator level3Animator;
    private AppAnimator level5ContainerAnimator;
    private AppAnimator level5ItemsAnimator;

    public UserView(Context context) {
        this(context, null);
    }

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        startLevel1();
        startLevel2();
        startLevel3();
        startLevel5();
    }

    public void setCharacter(com.synenor.android.client.models.Character character) {
        // Loads the drawable id that the character reports, cropped to a circle; the character
        // must not be null, since its getter is called directly.
        Glide.with(getContext()).load(character.getDrawableId()).circleCrop().into(this.character);
    }

    public void setPicture(String id) {
        // A null id hides the picture view; otherwise the view is shown and filled with the user
        // picture that Facade's cache returns for this context.
        if (id == null) {
            this.picture.setVisibility(GONE);
        }
        else {
            this.picture.setVisibility(VISIBLE);
            Glide.with(getContext()).load(Facade.getInstance().cache().getUserPicture(getContext())).circleCrop().into(this.picture);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Guarding on changed keeps the requestLayout calls below from resizing on every pass. An
        // 800 by 600 view gives size 600, so the character becomes 150 px square and the picture
        // 75 px square.
        if (changed) {
            float size = Math.min(getWidth(), getHeight());

            int characterSize = (int) (size / 4);
            character.getLayoutParams().width = characterSize;
            character.getLayoutParams().height = characterSize;
            // requestLayout is needed because the new layout params only take effect on a later
            // layout pass.
            character.requestLayout();

            int faceBookSize = (int) (size / 8);
            picture.getLayoutParams().width = faceBookSize;
            picture.getLayoutParams().height = faceBookSize;
            picture.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the two kept wave animators ends their restart chains, since each listener
        // starts a new wave only while its animator is running.
        level1Animator.cancel();
        level2Animator.cancel();
        level3Animator.cancel();
        level5ContainerAnimator.cancel();
        level5ItemsAnimator.cancel();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_user, this);

        level1 = findViewById(R.id.level_1);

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

        level3 = findViewById(R.id.level_3);

        level5Container = findViewById(R.id.level_5_container);
        level5Part1 = findViewById(R.id.level_5_part_1);
        level5Part2 = findViewById(R.id.level_5_part_2);
        level5Part3 = findViewById(R.id.level_5_part_3);
        level5Part4 = findViewById(R.id.level_5_part_4);
        level5Part5 = findViewById(R.id.level_5_part_5);
        level5Part6 = findViewById(R.id.level_5_part_6);
        level5Part7 = findViewById(R.id.level_5_part_7);
        level5Part8 = findViewById(R.id.level_5_part_8);

        character = findViewById(R.id.character);
        this.picture = findViewById(R.id.picture);
    }

// Level 1:

    private void startLevel1() {
        // One full clockwise turn every 10000 ms, repeated with no end, with no random starting
        // offset.
        level1Animator = AppAnimator.create()
                .addRotation(level1, 0, 360)
                .withDuration(10000)
                .withRepeatInfinite()
                .withLinearInterpolator()
                .start();
    }

// Level 2:

    private void startLevel2() {
        // Part1 comes first, then 16 down to 2, so the pulse moves around the ring against the
        // part numbering.
        ImageView[] items = {
                level2Part1, level2Part16, level2Part15, level2Part14,
                level2Part13, level2Part12, level2Part11, level2Part10,
                level2Part9, level2Part8, level2Part7, level2Part6,
                level2Part5, level2Part4, level2Part3, level2Part2
        };

        AppAnimator animator = null;

        for (int i = 0; i < items.length ; i++) {
            // Part i waits 300*(i+1) ms, from 300 ms for part1 up to 4800 ms for the sixteenth.
            // Each 1000 ms pulse rises from 0.2 to full and back, so around three or four parts
            // glow at once.
            animator = AppAnimator.create()
                    .addAlpha(items[i], 0.2f, 1.0f, 1.0f, 0.2f)
                    .withDuration(1000)
                    .withAccelerateDecelerateInterpolator()
                    .withStartDelay(300 * (i + 1))
                    .start();
        }

        // Restarting at the start of the last part keeps a 300 ms gap between waves, so the ring
        // never goes idle while the view is attached. A cancel during the delay reports a start
        // too, with the animator not running.
        level2Animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animation.isRunning()) {
                    startLevel2();
                }
            }
        });
    }

// Level 3:

    private void startLevel3() {
        // Counter-rotates against level1, one turn every 7500 ms.
        level3Animator = AppAnimator.create()
                .addRotation(level3, 0, -360)
                .withDuration(7500)
                .withRepeatInfinite()
                .withLinearInterpolator()
                .start();
    }

// Level 5:

    private void startLevel5() {
        startLevel5Container();
        startLevel5Items();
    }

    private void startLevel5Container() {
        // Turns the same way as level1 but at the 7500 ms period of level3, so these two layers
        // spin in opposite directions at the same speed.
        level5ContainerAnimator = AppAnimator.create()
                .addRotation(level5Container, 0, 360)
                .withDuration(7500)
                .withRepeatInfinite()
                .withLinearInterpolator()
                .start();
    }

    private void startLevel5Items() {
        // Unlike level2, these eight parts run in numbering order, part1 through part8.
        ImageView[] items = {
                level5Part1, level5Part2, level5Part3, level5Part4,
                level5Part5, level5Part6, level5Part7, level5Part8
        };

        AppAnimator animator = null;

        for (int i = 0; i < items.length ; i++) {
            // Part i waits 1000*(i+1) ms, from 1000 ms to 8000 ms. Each 3000 ms pulse goes from
            // half to full opacity and back, so about three parts are bright together.
            animator = AppAnimator.create()
                    .addAlpha(items[i], 0.5f, 1.0f, 1.0f, 0.5f)
                    .withDuration(3000)
                    .withAccelerateDecelerateInterpolator()
                    .withStartDelay(1000 * (i + 1))
                    .start();
        }

        // Only the last part's animator is kept. Its start triggers the next wave, whose first
        // part begins 1000 ms later, and it is the animator that onDetachedFromWindow cancels.
        level5ItemsAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animation.isRunning()) {
                    startLevel5Items();
                }
            }
        });
    }
}
