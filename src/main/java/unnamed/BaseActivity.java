/*
 * Activity base with small view helpers shared by several screens.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The base of the start, login, register and terms screens, and the home screen's panel helpers.
 */
public class BaseActivity extends Activity {

    /**
     * Colours the bar above the screen (the status bar).
     */
    public void setTitleBarColor(int color) {
        // Window.setStatusBarColor is available from API 21.
        getWindow().setStatusBarColor(color);
    }

    /**
     * Shows a panel; its parent animates the change.
     */
    public static void expandPanel(View panel) {
        // Called before the visibility change so the transition records the starting layout; the
        // panel's parent must be a ViewGroup.
        android.transition.TransitionManager.beginDelayedTransition((ViewGroup) panel.getParent());
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides a panel; its parent animates the change.
     */
    public static void collapsePanel(View panel) {
        android.transition.TransitionManager.beginDelayedTransition((ViewGroup) panel.getParent());
        panel.setVisibility(View.GONE);
    }

    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Each drawable is sized to its intrinsic bounds; a null drawable leaves that side empty.
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
