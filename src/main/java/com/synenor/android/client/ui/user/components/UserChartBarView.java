/*
 * Draws six animated bars whose widths vary at random, using the twelve images inflated from its
 * layout. On each layout pass that changes its bounds, the view does four things in order. It
 * cancels the running animators, stretches every image to the view's full width, and draws a
 * random container width per level. It then starts one endless animator per level that widens and
 * narrows that level image's parent between a small width and nearly its container width. The
 * running animators are kept in a list so that the next bounds change, or detaching, can cancel
 * them.
 */
package com.synenor.android.client.ui.user.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.synenor.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserChartBarView extends LinearLayout {

    /**
     * Created after init() and used only from onLayout(), so random widths and durations are drawn
     * again on every bounds change.
     */
    private Random random;
    private ImageView level1;
    private ImageView level1Container;
    private ImageView level2;
    private ImageView level2Container;
    private ImageView level3;
    private ImageView level3Container;
    private ImageView level4;
    private ImageView level4Container;
    private ImageView level5;
    private ImageView level5Container;
    private ImageView level6;
    private ImageView level6Container;
    /**
     * Target widths of the six containers, drawn by initContainersWidth(); each level's animation
     * peak is based on the matching value.
     */
    private int level1ContainerWidth;
    private int level2ContainerWidth;
    private int level3ContainerWidth;
    private int level4ContainerWidth;
    private int level5ContainerWidth;
    private int level6ContainerWidth;
    /**
     * Holds exactly the animators started since the last cancelLevels(), so each of them can be
     * stopped before new ones replace it.
     */
    private List<ValueAnimator> animators = new ArrayList<>();

    public UserChartBarView(Context context) {
        this(context, null);
    }

    public UserChartBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        random = new Random();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds change, so the random widths and animators are rebuilt on a
        // resize, after the earlier animators are cancelled.
        if (changed) {
            cancelLevels();
            int width = getWidth();
            initLevelsWidth(width);
            initContainersWidth(width);
            setContainersWidth();
            startLevel(level1ContainerWidth, level1);
            startLevel(level2ContainerWidth, level2);
            startLevel(level3ContainerWidth, level3);
            startLevel(level4ContainerWidth, level4);
            startLevel(level5ContainerWidth, level5);
            startLevel(level6ContainerWidth, level6);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLevels();
    }

    /**
     * Clearing after cancelling keeps the list from growing across repeated layouts and stops a
     * cancelled animator from being cancelled twice.
     */
    private void cancelLevels() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

    /**
     * Each animator runs minWidth → peak → minWidth and then repeats without end. For
     * containerWidth 400, minWidth is 1..40 and the peak is 320..399. Because of nextInt's bound,
     * containerWidth must be at least 10, or nextInt(0) throws IllegalArgumentException.
     */
    private void startLevel(final int containerWidth, final ImageView level) {
        int minWidth = random.nextInt(containerWidth / 10) + 1;
        ValueAnimator animator = ValueAnimator.ofInt(minWidth,
                random.nextInt(containerWidth / 5) + containerWidth * 4 / 5,
                minWidth);
        // Each level gets its own random period of 2000..2999 ms, so the six bars drift out of
        // step.
        animator.setDuration(random.nextInt(1000) + 2000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(Animation.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the parent's layout params and
                // requests a new layout. It is the parent's width that moves, not the image's,
                // which initLevelsWidth() pins to the view width.
                int current = (int) animation.getAnimatedValue();
                ((LinearLayout) level.getParent()).getLayoutParams().width = current;
                level.getParent().requestLayout();
            }
        });
        animator.start();
        animators.add(animator);
    }

    /**
     * Applies the randomly drawn widths to the parent of each container image, with one
     * requestLayout per parent so the new width takes effect.
     */
    private void setContainersWidth() {
        ((LinearLayout) level1Container.getParent()).getLayoutParams().width = level1ContainerWidth;
        level1Container.getParent().requestLayout();
        ((LinearLayout) level2Container.getParent()).getLayoutParams().width = level2ContainerWidth;
        level2Container.getParent().requestLayout();
        ((LinearLayout) level3Container.getParent()).getLayoutParams().width = level3ContainerWidth;
        level3Container.getParent().requestLayout();
        ((LinearLayout) level4Container.getParent()).getLayoutParams().width = level4ContainerWidth;
        level4Container.getParent().requestLayout();
        ((LinearLayout) level5Container.getParent()).getLayoutParams().width = level5ContainerWidth;
        level5Container.getParent().requestLayout();
        ((LinearLayout) level6Container.getParent()).getLayoutParams().width = level6ContainerWidth;
        level6Container.getParent().requestLayout();
    }

    /**
     * Pins all twelve images to the full view width, so only the widths of their parents change
     * during animation.
     */
    private void initLevelsWidth(int width) {
        level1.getLayoutParams().width = width;
        level1.requestLayout();
        level2.getLayoutParams().width = width;
        level2.requestLayout();
        level3.getLayoutParams().width = width;
        level3.requestLayout();
        level4.getLayoutParams().width = width;
        level4.requestLayout();
        level5.getLayoutParams().width = width;
        level5.requestLayout();
        level6.getLayoutParams().width = width;
        level6.requestLayout();
        level1Container.getLayoutParams().width = width;
        level1Container.requestLayout();
        level2Container.getLayoutParams().width = width;
        level2Container.requestLayout();
        level3Container.getLayoutParams().width = width;
        level3Container.requestLayout();
        level4Container.getLayoutParams().width = width;
        level4Container.requestLayout();
        level5Container.getLayoutParams().width = width;
        level5Container.requestLayout();
        level6Container.getLayoutParams().width = width;
        level6Container.requestLayout();
    }

    /**
     * Each container width lies in [width/2, width − 1]; for width 600 that is 300..599. A width
     * below 2 makes nextInt(0) throw.
     */
    private void initContainersWidth(int width) {
        level1ContainerWidth = random.nextInt(width / 2) + width / 2;
        level2ContainerWidth = random.nextInt(width / 2) + width / 2;
        level3ContainerWidth = random.nextInt(width / 2) + width / 2;
        level4ContainerWidth = random.nextInt(width / 2) + width / 2;
        level5ContainerWidth = random.nextInt(width / 2) + width / 2;
        level6ContainerWidth = random.nextInt(width / 2) + width / 2;
    }

    private void init(Context context) {
        // Inflates with this view as the root, so findViewById below searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.component_user_chart_bar, this);
        level1 = findViewById(R.id.level_1);
        level1Container = findViewById(R.id.level_1_container);
        level2 = findViewById(R.id.level_2);
        level2Container = findViewById(R.id.level_2_container);
        level3 = findViewById(R.id.level_3);
        level3Container = findViewById(R.id.level_3_container);
        level4 = findViewById(R.id.level_4);
        level4Container = findViewById(R.id.level_4_container);
        level5 = findViewById(R.id.level_5);
        level5Container = findViewById(R.id.level_5_container);
        level6 = findViewById(R.id.level_6);
        level6Container = findViewById(R.id.level_6_container);
    }
}
