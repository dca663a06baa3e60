/*
 * Ties a set of API keys to an activity's lifecycle and passes its events to a MessengerHost.
 * register finds the helper already stored on the activity's lifecycle fragment under a fixed tag,
 * or creates one, adds the key and attaches the helper to the client. While keys are pending,
 * onStart and onResume attach it again, and onStop detaches it. Connection errors and their
 * resolution go straight to the client.
 */
package unnamed;

import android.app.Activity;
import android.util.ArraySet;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

public final class ConnectionlessLifecycleHelper extends ErrorResolvingCallback {

  /**
   * ArraySet keeps one copy of each key, so registering the same key twice adds nothing.
   */
  public final ArraySet<ApiKey<?>> pendingKeys = new ArraySet<>();
  public final MessengerHost client;

  public static void register(Activity activity, MessengerHost client, ApiKey<?> key) {
    LifecycleFragment fragment = LifecycleCallback.getFragment(activity);
    // This tag must match the one the constructor registers under, or each register call would
    // create another helper.
    ConnectionlessLifecycleHelper callback = fragment.getCallbackOrNull("ConnectionlessLifecycleHelper", ConnectionlessLifecycleHelper.class);
    if (callback == null) {
      callback = new ConnectionlessLifecycleHelper(fragment, client, GoogleApiAvailabilityLight.getInstance());
    }
    Checks.checkNotNull(key, "ApiKey cannot be null");
    callback.getPendingKeys().add(key);
    client.attachHelper(callback);
  }

  public ConnectionlessLifecycleHelper(LifecycleFragment fragment, MessengerHost client, GoogleApiAvailabilityLight availability) {
    super(fragment, availability);

    this.client = client;
    // Registering here is what lets a later register call on the same activity find this helper.
    mLifecycleFragment.addCallback("ConnectionlessLifecycleHelper", this);
  }

  public final ArraySet<ApiKey<?>> getPendingKeys() {
    return pendingKeys;
  }

  @Override
  public final void onStart() {
    super.onStart();
    notifyIfPending();
  }

  @Override
  public final void onResume() {
    super.onResume();
    notifyIfPending();
  }

  @Override
  public final void onStop() {
    super.onStop();
    client.detachHelper(this);
  }

  public final void notifyIfPending() {
    if (!pendingKeys.isEmpty()) {
      client.attachHelper(this);
    }
  }

  @Override
  public final void onConnectionError(ConnectionResult status, int requestCode) {
    client.handleError(status, requestCode);
  }

  @Override
  public final void onErrorResolved() {
    client.resumeAll();
  }
}
