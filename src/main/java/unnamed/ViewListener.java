/*
 * A callback pair for a view's attach and detach events, each receiving that view.
 */
package unnamed;

import android.view.View;

/**
 * Told when a view is attached to a window and detached from it.
 */
public interface ViewListener {
    void onViewAttached(View v);

    void onViewDetached(View v);
}
