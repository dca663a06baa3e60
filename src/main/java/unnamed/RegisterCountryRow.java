/*
 * Serves both as a country row and as a shared holder of app state; the static instance and
 * DEFAULT are the same object, made at class load.
 */
package unnamed;

/**
 * A country that an account can be registered in (reg2countries_): id, name and code.
 */
public class RegisterCountryRow {
    public static RegisterCountryRow DEFAULT;
    public static RegisterCountryRow instance;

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
        instance = DEFAULT = new RegisterCountryRow();
    }

	/**
	 * The token and URL start empty rather than null, so they can be compared without null checks.
	 */
	public RegisterCountryRow() {
        this.stateCode = 0;
        this.lastToken = "";
        this.lastUrl = "";
    }
}
