/*
 * Subclasses supply capturing, playing, pausing, resuming and clearing of values for a scene root;
 * the base keeps the listeners, clones without them and notifies them in end.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * An animation of a scene root's views from the values captured before a change to those
 * captured after it. Listeners are told when it ends.
 */
public abstract class Transition implements Cloneable {
    /**
     * Public and mutable; addListener appends without checking, so adding the same listener twice
     * notifies it twice.
     */
    public ArrayList<TransitionListener> listeners = new ArrayList<>();

    /**
     * A copy with no listeners, so each run keeps its own.
     */
    @Override
    public Transition clone() {
        try {
            Transition clone = (Transition) super.clone();
            // super.clone copies the reference, so without this the copy would share the
            // original's list and add to it.
            clone.listeners = new ArrayList<>();
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Adds a listener.
     */
    public Transition addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Tells the listeners that the transition ended.
     */
    public final void end() {
        // Iterates a snapshot, so listeners may add or remove listeners while being notified
        // without a ConcurrentModificationException.
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }

    /**
     * Captures the views' values: the start values when start is true, else the end values.
     */
    public abstract void captureValues(ViewGroup sceneRoot, boolean start);

    /**
     * Plays the transition between the captured values.
     */
    public abstract void playTransition(ViewGroup sceneRoot);

    /**
     * Pauses the transition running on the scene root.
     */
    public abstract void pause(View sceneRoot);

    /**
     * Resumes the transition paused on the scene root.
     */
    public abstract void resume(View sceneRoot);

    /**
     * Drops the captured start values when start is true, else the end values.
     */
    public abstract void clearValues(boolean start);
}
