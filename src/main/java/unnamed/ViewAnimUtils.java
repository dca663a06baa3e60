package unnamed;

import android.app.Activity;

/**
 * The base of the start, login, register and terms screens.
 */
public class ViewAnimUtils extends Activity {

    /**
     * Colours the bar above the screen (the status bar).
     */
    public void setTitleBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void applyTitleColor(int color) {
        setTitleBarColor(color);
    }
}
