/*
 * Names the rating-bar style attribute from the app's own resources for the library widgets.
 */
package unnamed;

import com.dradavex.pl.R;

/**
 * Theme attributes that the library widgets default to.
 */
public final class AppAttrs {
    public static final int ratingBarStyle = R.attr.ratingBarStyle;
}
