package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * The transition used when none is given: it shows the change at once, without animating, so it
 * captures nothing and ends as soon as it plays.
 */
public class DefaultTransition extends Transition {
    @Override
    public void o(ViewGroup sceneRoot, boolean start) {
    }

    @Override
    public void S(ViewGroup sceneRoot) {
        end();
    }

    @Override
    public void R(View sceneRoot) {
    }

    @Override
    public void V(View sceneRoot) {
    }

    @Override
    public void p(boolean start) {
    }
}
