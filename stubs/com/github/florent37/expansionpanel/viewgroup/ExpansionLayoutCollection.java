// Stand-in for the expansion panel library's ExpansionLayoutCollection: with openOnlyOne set,
// expanding one of its layouts collapses the others.
package com.github.florent37.expansionpanel.viewgroup;

import com.github.florent37.expansionpanel.ExpansionLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpansionLayoutCollection {

    private final List<ExpansionLayout> expansions = new ArrayList<>();
    private boolean openOnlyOne;

    public ExpansionLayoutCollection add(ExpansionLayout expansionLayout) {
        expansions.add(expansionLayout);
        expansionLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout expanded, boolean isExpanded) {
                if (isExpanded && openOnlyOne) {
                    for (ExpansionLayout other : expansions) {
                        if (other != expanded) {
                            other.collapse(true);
                        }
                    }
                }
            }
        });
        return this;
    }

    public ExpansionLayoutCollection openOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
        return this;
    }
}
