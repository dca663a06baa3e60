package unnamed;

/**
 * A ResponseHandler under the name some screens implement: it gets the same two callbacks.
 */
public interface ResultListener extends ResponseHandler {
}
