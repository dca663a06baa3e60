package unnamed;

import android.app.Activity;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public final class ConnectionlessLifecycleHelper extends ErrorResolvingCallback {

  public final CompactSet<ApiKey<?>> pendingKeys = new CompactSet<>();
  public final MessengerHost client;

  public static void register(Activity activity, MessengerHost client, ApiKey<?> key) {
    LifecycleHost fragment = LifecycleCallback.d(activity);
    ConnectionlessLifecycleHelper callback = fragment.getCallback("ConnectionlessLifecycleHelper", ConnectionlessLifecycleHelper.class);
    // A helper already registered under this tag is reused; only when none exists is a new one
    // created.
    if (callback == null) {
      callback = new ConnectionlessLifecycleHelper(fragment, client, ApiAvailability.getInstance());
    }
    // Null keys are rejected before being added to the pending set.
    Checks.checkNotNull(key, "ApiKey cannot be null");
    callback.getPendingKeys().add(key);
    client.attachHelper(callback);
  }

  public ConnectionlessLifecycleHelper(LifecycleHost fragment, MessengerHost client, ApiAvailability availability) {
    super(fragment, availability);

    this.client = client;
    b.addCallback("ConnectionlessLifecycleHelper", this);
  }

  public final CompactSet<ApiKey<?>> getPendingKeys() {
    return pendingKeys;
  }

  @Override
  public final void h() {
    super.h();
    notifyIfPending();
  }

  @Override
  public final void j() {
    super.j();
    notifyIfPending();
  }

  @Override
  public final void k() {
    super.k();
    client.detachHelper(this);
  }

  /**
   * The helper is reattached only while keys are pending; an empty set sends nothing.
   */
  public final void notifyIfPending() {
    if (!pendingKeys.isEmpty()) {
      client.attachHelper(this);
    }
  }

  @Override
  public final void onConnectionError(ConnectionStatus status, int requestCode) {
    // Errors and their resolution are passed straight to the client.
    client.handleError(status, requestCode);
  }

  @Override
  public final void onErrorResolved() {
    client.resumeAll();
  }
}
