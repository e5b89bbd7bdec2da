/*
 * Lays rows out vertically and shrinks each one by its distance from a reference line, which is
 * the center of the first child at the first layout that has children. A row centered on that line
 * keeps full size; scale drops linearly to 0.9 at three times the line's offset and stays there.
 * Scaling is reapplied after each layout and before each vertical scroll.
 */
package com.synenor.android.client.ui.top.items;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScoresLayoutManager extends LinearLayoutManager {

    private final float mShrinkAmount = 0.1f;
    private final float mShrinkDistance = 3f;
    private float mShrinkPoint = 0f;

    public ScoresLayoutManager(Context context) {
        super(context);
    }

    @Override public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // 0 means not yet measured, so the line is fixed once and is not moved by later scrolling.
        if (mShrinkPoint == 0f && getChildCount() > 0) {
            View firstChild = getChildAt(0);
            mShrinkPoint = (getDecoratedBottom(firstChild) + getDecoratedTop(firstChild)) / 2f;
        }
        scaleChildren();
    }

    @Override public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scaleChildren();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    private void scaleChildren() {
        final float shrinkDist = (mShrinkPoint * mShrinkDistance);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f;
            float distanceToCenter = Math.abs(mShrinkPoint - childCenter);
            float shrinkAmount = Math.min(shrinkDist, distanceToCenter);
            float shrinkFactor = shrinkAmount / shrinkDist;
            // With the line at 100, shrinkDist is 300; a child centered at 250 is 150 away, giving
            // factor 0.5 and scale 0.95.
            float scaleFactor = 1f + ((1f - mShrinkAmount - 1f) * shrinkFactor);
            child.setScaleX(scaleFactor);
            child.setScaleY(scaleFactor);
        }
    }
}
