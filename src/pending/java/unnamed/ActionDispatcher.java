package unnamed;

// Placeholder until issue 11 brings the scan and cost-image controller: only what
// AccountHomeFragment calls. Delete it then.
public class ActionDispatcher {
    public static ActionDispatcher instance = new ActionDispatcher();

    public void dispatch(int mode, int id, String data, HostActivity host, ResponseHandler handler) {
    }
}
