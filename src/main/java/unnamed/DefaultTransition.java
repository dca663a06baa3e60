/*
 * A Transition that does nothing visible. It captures no values, so the change shows at once. It
 * reports completion inside playTransition, so pause and resume have nothing running to act on.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * The transition used when none is given: it shows the change at once, without animating, so it
 * captures nothing and ends as soon as it plays.
 */
public class DefaultTransition extends Transition {
    @Override
    public void captureValues(ViewGroup sceneRoot, boolean start) {
    }

    @Override
    public void playTransition(ViewGroup sceneRoot) {
        end();
    }

    @Override
    public void pause(View sceneRoot) {
    }

    @Override
    public void resume(View sceneRoot) {
    }

    @Override
    public void clearValues(boolean start) {
    }
}
