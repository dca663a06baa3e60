package unnamed;

public class AppState {
    public static AppState DEFAULT;
    public static AppState instance;

	//app state variables
    public int stateCode;
    public String lastToken;
    public String lastUrl;
    // As a row of the reg2countries_ dictionary.
    public int id;
    public String name = "";
    public String code = "";

	static {
        // Both static fields refer to the same instance, created when the class loads.
        instance = DEFAULT = new AppState();
    }

	public AppState() {
        this.stateCode = 0;
        this.lastToken = "";
        this.lastUrl = "";
    }
}
