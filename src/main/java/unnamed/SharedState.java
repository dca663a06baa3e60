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
	// As a row of the stcars_ dictionary: c1 id, c5 car name, c6 registration number.
	public int id = 0;
	public String name = "";
	public String code = "";
}
