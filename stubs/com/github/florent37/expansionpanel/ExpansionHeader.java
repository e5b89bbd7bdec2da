// Stand-in for the expansion panel library's ExpansionHeader: a FrameLayout that, when clicked,
// expands or collapses the ExpansionLayout that follows it in its parent.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {

    public ExpansionHeader(Context context) {
        this(context, null);
    }

    public ExpansionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library toggles the layout named by expansion_layout; this stub toggles only the
        // next sibling, if it is an ExpansionLayout.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                View next = parent.getChildAt(parent.indexOfChild(ExpansionHeader.this) + 1);
                if (next instanceof ExpansionLayout) {
                    ExpansionLayout expansionLayout = (ExpansionLayout) next;
                    if (expansionLayout.isExpanded()) {
                        expansionLayout.collapse(true);
                    } else {
                        expansionLayout.expand(true);
                    }
                }
            }
        });
    }
}
