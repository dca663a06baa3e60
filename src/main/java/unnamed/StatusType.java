/*
 * Each page carries the layout it inflates, and the constant's ordinal gives its pager position,
 * so reordering the constants reorders the pages.
 */
package unnamed;

import com.dradavex.pl.R;

/**
 * The pages of the home screen's income and cost pager, in order: the last month (position 0),
 * then the year so far.
 */
public enum StatusType {
    month_(R.layout.fx10_01_home_p0_),
    year_(R.layout.fx10_01_home_p1_);

    private final int layoutResId;

    StatusType(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
