/*
 * Single-method sink that takes the typed result of a call.
 */
package unnamed;

/**
 * Receives the result of an ApiCall.
 */
public interface ResultHolder<T> {
    void setResult(T result);
}
