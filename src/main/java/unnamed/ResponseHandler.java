package unnamed;

public interface ResponseHandler {

  /**
   * The tag says which request finished. ZusFragment branches on it.
   */
  void onResponse(int episode, String tag);
  void onMessage(int episode, String... params);
}
