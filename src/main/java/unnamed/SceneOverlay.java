/*
 * Stores and reads a root view's current scene in its tag under R.id.transition_current_scene.
 */
package unnamed;

import android.view.View;

import com.dradavex.pl.R;

/**
 * A scene shown in a scene root; the root keeps its current scene as a view tag.
 */
public abstract class SceneOverlay {
    public static void setCurrent(View sceneRoot, SceneOverlay scene) {
        sceneRoot.setTag(R.id.transition_current_scene, scene);
    }

    public static SceneOverlay getCurrent(View sceneRoot) {
        // Returns null when no scene was set; a tag of another type under that key throws
        // ClassCastException.
        return (SceneOverlay) sceneRoot.getTag(R.id.transition_current_scene);
    }

    /**
     * Leaves the scene before another change is shown in its root.
     */
    public abstract void exit();
}
