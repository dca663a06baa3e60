package unnamed;

import android.view.View;
import android.view.WindowId;

/**
 * An object that refers to a window on the screen. This object can be used as an opaque reference
 * to that window.
 */
public class WindowToken implements WindowReference {
    public final WindowId windowId;

    /**
     * The view should be attached so windowId is non-null; equals and hashCode dereference it.
     */
    public WindowToken(View view) {
        this.windowId = view.getWindowId();
    }

    /**
     * Tokens taken from different views in the same window are equal.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof WindowToken) && ((WindowToken) o).windowId.equals(this.windowId);
    }

    @Override
    public int hashCode() {
        return this.windowId.hashCode();
    }
}
