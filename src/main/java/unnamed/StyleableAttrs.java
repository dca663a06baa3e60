/*
 * Bundles the attribute array with its gravity index for reading styled attributes.
 */
package unnamed;

import com.dradavex.pl.R;

/**
 * The layout attributes that ActionBar2.LayoutParams reads.
 */
public final class StyleableAttrs {
    public static final int[] layoutAttrs = R.styleable.ActionBarLayout;
    /**
     * An index into layoutAttrs.
     */
    public static final int layoutGravity = R.styleable.ActionBarLayout_android_layout_gravity;
}
