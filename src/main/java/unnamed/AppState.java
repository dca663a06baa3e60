package unnamed;

public class AppState {
    public static AppState DEFAULT;
    public static AppState instance;

	//app state variables
    public int stateCode;
    public String lastToken;
    public String lastUrl;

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
