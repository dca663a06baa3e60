/*
 * An abstract base for such modes; Callback is an empty interface with no methods.
 */
package unnamed;

/**
 * A contextual mode shown over the action bar, such as a selection; its callback is told of the
 * mode's life.
 */
public abstract class ContextualMode {
    public interface Callback {
    }
}
