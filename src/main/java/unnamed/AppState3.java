package unnamed;

public class AppState3 {
    /**
     * Both fields hold the same object after class init. Reassigning one leaves the other
     * unchanged.
     */
    public static AppState3 defaultInstance = current = new AppState3();
    public static AppState3 current;

    public int primaryCount = 0;

    public int secondaryCount = 0;

    public String label = "";

}
