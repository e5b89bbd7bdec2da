/*
 * LinearLayout base for statistics views that adds a shortcut for reading a string resource from
 * the view's own resources.
 */
package com.synenor.android.client.ui.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseView extends LinearLayout {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected String getString(int id) {
        return getResources().getString(id);
    }

}
