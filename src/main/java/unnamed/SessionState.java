package unnamed;

public class SessionState {
	public static SessionState current;
	// Both references point to the same instance
	public static SessionState shared = SessionState.current = new SessionState();

	public int count = 0, index = 0;

	public String label, description;
	
	/**
	 * Starts with empty strings rather than null, and zero counters.
	 */
	public SessionState() {
		label = "";
		description = "";
		count = 0;
		index = 0;
	}
}
