package unnamed;

public final class ResultForwarder implements StateNotifier.BooleanCallback {
    public final MessengerHost host;

    public ResultForwarder(MessengerHost host) {
        super();
        this.host = host;
    }

    @Override
    public final void onResult(boolean value) {
        // Sends what=1 with a Boolean payload, handled on the host handler's thread.
        MessengerHost.getHandler(this.host).sendMessage(MessengerHost.getHandler(this.host).obtainMessage(1, Boolean.valueOf(value)));
    }
}
