package unnamed;

public class SharedState {
	static public SharedState INSTANCE;
	/**
	 * Both fields start as one shared object; either can be reassigned later.
	 */
	static public SharedState DEFAULT_INSTANCE = SharedState.INSTANCE = new SharedState();
	public int value = 0;
	public String text = "";
	public String label = "";
}
