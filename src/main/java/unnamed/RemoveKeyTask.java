/*
 * API call that drops a listener key from a client session's API map. When the map has no entry
 * for the key, checkAvailable answers false, getRequiredFeatures answers null, removeKey stores a
 * FALSE result, and writeResult does nothing.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class RemoveKeyTask extends ApiCall<Boolean> {

  public final ClientKey<?> listenerKey;

  public RemoveKeyTask(ClientKey<?> listenerKey, ResultHolder<Boolean> resultHolder) {
    super(4, resultHolder);
    this.listenerKey = listenerKey;
  }

  @Override
  public final boolean checkAvailable(ClientSession<?> session) {
    if (session.getApiMap().get(listenerKey) != null) {
      throw null;
    }
    return false;
  }

  @Override
  public final Feature[] getRequiredFeatures(ClientSession<?> session) {
    if (session.getApiMap().get(listenerKey) != null) {
      throw null;
    }
    return null;
  }

  @Override
  public final void removeKey(ClientSession<?> session) {
    // remove both finds and deletes the entry, so the session is released only after a real
    // removal.
    if (session.getApiMap().remove(listenerKey) != null) {
      session.release();
      throw null;
    }
    this.resultHolder.setResult(Boolean.FALSE);
  }

  @Override
  public final void writeResult(ResponseWriter responseWriter, boolean isSuccess) {}
}
