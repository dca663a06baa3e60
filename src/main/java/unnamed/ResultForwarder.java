/*
 * Sends each boolean result to the host's handler as message what 1, with the boxed value as obj.
 */
package unnamed;

public final class ResultForwarder implements StateNotifier.BooleanCallback {
    public final MessengerHost host;

    public ResultForwarder(MessengerHost host) {
        super();
        this.host = host;
    }

    @Override
    public final void onResult(boolean value) {
        this.host.handler.sendMessage(this.host.handler.obtainMessage(1, Boolean.valueOf(value)));
    }
}
