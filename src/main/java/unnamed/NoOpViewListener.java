package unnamed;

import android.view.View;

/**
 * A view listener that does nothing.
 * Intended as a convenience class that can be extended to only partially implement
 * {@link ViewListener}.
 */
public class NoOpViewListener implements ViewListener {

    /**
     * Empty on purpose; override only the callbacks needed.
     */
    @Override
    public void onViewAttached(View v) {

    }

    @Override
    public void onViewDetached(View v) {

    }

}
