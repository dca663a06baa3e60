package unnamed;

/**
 * An API method called where it is not supported.
 */
public class ApiError extends UnsupportedOperationException {
}
