/*
 * An ApiError with a fixed text, raised for calls that a connectionless client must not make.
 */
package unnamed;

public class ConnectionlessUnsupportedError extends ApiError {
    public final String message;

    public ConnectionlessUnsupportedError(final String s) {
        super();
        this.message = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }
}
