package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Exception carrying a {@link Status} describing what failed.
 */
public class ApiException extends Exception {
    @Deprecated
    public final Status status;

    /**
     * Create an exception from a status object.
     * @param status Holds information about what failed.
     */
    public ApiException(Status status) {
        super(buildMessage(status));

        this.status = status;
    }

    private static String buildMessage(Status status) {
        int statusCode = status.getStatusCode();
        String statusMessage = status.getStatusMessage() != null ? status.getStatusMessage() : "";
        // Builds "code: message", so code 8 with message "Timeout" gives "8: Timeout", and a null
        // message gives "8: ". The extra 13 characters fit the longest int (11 characters) plus ":
        // ".
        return new StringBuilder(String.valueOf(statusMessage).length() + 13).append(statusCode).append(": ").append(statusMessage).toString();
    }

    /**
     * Returns the status object containing information on what caused this exception.
     * @return An object containing the underlying cause.
     */
    public Status getStatus() {
        return status;
    }
}
