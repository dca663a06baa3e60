/*
 * Uses the library drawer arrow unchanged, apart from a named switch for its vertical mirroring.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The drawer toggle's icon: a menu icon at progress 0 that turns into an arrow at 1.
 */
public class ToggleArrowDrawable extends DrawerArrowDrawable {
    public ToggleArrowDrawable(Context context) {
        super(context);
    }

    /**
     * Flipped while the drawer is open, so the arrow turns back the way it came.
     */
    public void setFlipped(boolean flipped) {
        // Only forwards to the base class and changes no other state.
        setVerticalMirror(flipped);
    }
}
