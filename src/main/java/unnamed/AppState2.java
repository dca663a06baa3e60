package unnamed;

public class AppState2 {

    /**
     * Set to DEFAULT at class load, so both refer to one object until reassigned.
     */
    public static AppState2 instance;
    public static AppState2 DEFAULT = new AppState2();
    
    public int level = 0;
    public int index = 0;
    public String label = "";
    // As a row of the ptypes_ dictionary, its id being its position in ptypes_array.
    public int id = 0;
    public int deleted = 0;
    public String name = "";

    static { AppState2.instance = DEFAULT; }
}
