/*
 * Single callback, handed the transition that ended.
 */
package unnamed;

/**
 * Told when a transition ends.
 */
public interface TransitionListener {
    void onTransitionEnd(Transition transition);
}
