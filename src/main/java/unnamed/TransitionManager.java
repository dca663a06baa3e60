/*
 * Runs a view-hierarchy transition between a scene root's state now and its state on the next
 * frame. beginDelayedTransition marks the root pending, clones the transition, pauses transitions
 * already running there, captures start values and attaches a SceneRootListener. On the next
 * pre-draw, the listener records the clone in the per-thread running map, captures end values,
 * resumes the paused transitions and plays. If the root detaches first, the listener instead drops
 * the pending mark, resumes the running transitions and clears the values.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

public class TransitionManager {

    public static Transition defaultTransition = new DefaultTransition();

    /**
     * Transitions running on each scene root, held weakly per thread.
     */
    public static ThreadLocal<WeakReference<ArrayMap<ViewGroup,
            ArrayList<Transition>>>>
            runningTransitions =
            new ThreadLocal<>();

    /**
     * Roots that have start values captured and a pre-draw still to come. While a root is listed
     * here, further beginDelayedTransition calls for it do nothing. The list is static and shared
     * by every thread, unlike the running map.
     */
    public static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<ViewGroup>();

    /**
     * Captures the current state of the scene root's hierarchy, captures it again on the
     * next frame and runs the transition on the changes.
     *
     * @param sceneRoot The root of the View hierarchy to run the transition on.
     * @param transition The transition to use for this change. If null, the default
     * transition is used.
     */
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // A root that has not been laid out yet is ignored, and so is a second call for the same
        // root within one frame.
        if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            pendingSceneRoots.add(sceneRoot);

            if (transition == null) {
                transition = defaultTransition;
            }
            // Each call works on its own clone, so the listeners and values added here go to the
            // clone and not to the caller's object or the shared default.
            transition = transition.clone();

            // Pauses the transitions running on this root and captures start values into the
            // clone. It then exits the scene current on the root, before the next line clears it.
            endPreviousTransitions(sceneRoot, transition);

            SceneOverlay.setCurrent(sceneRoot, null);
            addSceneRootListener(sceneRoot, transition);

        }
    }

    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                TransitionManager.runningTransitions.get();
        // The map is held only weakly, so it may have been collected since the last call. A fresh
        // empty map is then created and stored for this thread, and transitions recorded in the
        // old map are no longer tracked.
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions =
                new ArrayMap<ViewGroup, ArrayList<Transition>>();
        runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(
                transitions);
        TransitionManager.runningTransitions.set(runningTransitions);
        return transitions;
    }

    public static void addSceneRootListener(ViewGroup sceneRoot, Transition transition) {
        if (transition != null) {
            if (sceneRoot != null) {
                SceneRootListener listener = new SceneRootListener(transition, sceneRoot);
                sceneRoot.addOnAttachStateChangeListener(listener);
                sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
            }
        }
    }

    public static void endPreviousTransitions(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        SceneOverlay scene = SceneOverlay.getCurrent(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    /**
     * One-shot listener registered for both pre-draw and detach events; whichever fires first
     * unregisters both.
     */
    public static class SceneRootListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        public Transition transition;
        public ViewGroup sceneRoot;

        public SceneRootListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        public final void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // remove returns false when the root is no longer pending, for example after
            // onViewDetachedFromWindow removed it. The frame then draws with no transition.
            if (!pendingSceneRoots.remove(sceneRoot)) {
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                    getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // The snapshot is taken before the new transition is added, so only the earlier
                // ones are resumed below.
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            currentTransitions.add(transition);
            transition.addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Uses the map captured when the transition started, so the entry is removed
                    // from that map even if getRunningTransitions has since made a new one.
                    ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            // false captures end values, taken after the hierarchy has changed and before it is
            // drawn.
            transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            transition.playTransition(sceneRoot);

            // Returning true lets this frame draw.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();

            pendingSceneRoots.remove(sceneRoot);

            final ArrayList<Transition> runningTransitions =
                    getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            // The pending transition is dropped without playing, and clearValues(true) discards
            // the start values captured for it.
            transition.clearValues(true);
        }

    }
}
