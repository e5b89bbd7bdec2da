/*
 * Plain holder for one statistics section: a header icon and title given as resource ids, the
 * chart view shown as its body, and whether the section starts expanded, which is false unless
 * set.
 */
package com.synenor.android.client.ui.statistics.items;

import com.synenor.android.client.ui.statistics.BaseView;

public class StatisticItem {
    private int headerDrawableId;
    private int headerTitleId;
    private boolean expanded;
    /**
     * The view is built by the caller and kept by reference; the item never creates or inflates
     * it.
     */
    private BaseView view;

    public int getHeaderDrawableId() {
        return headerDrawableId;
    }

    public void setHeaderDrawableId(int headerDrawableId) {
        this.headerDrawableId = headerDrawableId;
    }

    public int getHeaderTitleId() {
        return headerTitleId;
    }

    public void setHeaderTitleId(int headerTitleId) {
        this.headerTitleId = headerTitleId;
    }

    public BaseView getView() {
        return view;
    }

    public void setView(BaseView view) {
        this.view = view;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
