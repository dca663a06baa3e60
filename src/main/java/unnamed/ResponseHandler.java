/*
 * Callbacks for request completion, keyed by tag, and for server messages.
 */
package unnamed;

public interface ResponseHandler {

  void onResponse(int requestId, String tag);
  void onMessage(int requestId, String... params);
}
