/*
 * Holds the outcome of a check: a success flag with an optional message and cause, and failures
 * can be written to the debug log under one fixed tag.
 */
package unnamed;

import android.util.Log;

import javax.annotation.Nullable;

public class CertificateResult {
  public final boolean success;
  @Nullable
  public final String message;
  @Nullable
  public final Throwable cause;

  /**
   * One shared success instance; successResult returns it every time, so success results carry no
   * message or cause.
   */
  public static final CertificateResult SUCCESS = new CertificateResult(true, null, null);

  public CertificateResult(boolean success, @Nullable String message, @Nullable Throwable cause) {
    this.success = success;
    this.message = message;
    this.cause = cause;
  }

  public static CertificateResult successResult() {
    return SUCCESS;
  }

  public static CertificateResult failure(String message) {
    return new CertificateResult(false, message, null);
  }

  public static CertificateResult failureWithCause(String message, Throwable cause) {
    return new CertificateResult(false, message, cause);
  }

  @Nullable
  public String getMessage() {
    return message;
  }

  public final void logIfEnabled() {
    if (!success) {
      // Only failures are logged, and only when DEBUG is enabled for this tag.
      if (Log.isLoggable("GoogleCertificatesRslt", Log.DEBUG)) {
        if (cause != null) {
          // When a cause is present its stack trace is logged with the message.
          Log.d("GoogleCertificatesRslt", getMessage(), cause);
        } else {
          Log.d("GoogleCertificatesRslt", getMessage());
        }
      }
    }
  }
}
