package unnamed;

/**
 * Told when a transition ends (c).
 */
public interface TransitionListener {
    void c(Transition transition);
}
