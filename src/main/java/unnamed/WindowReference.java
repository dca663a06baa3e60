package unnamed;

/**
 * An opaque reference to a window on the screen.
 */
public interface WindowReference {
}
