package unnamed;

public class SharedRecord {

    public static SharedRecord instance;

    public static SharedRecord defaultInstance;

    static {

        // Both fields start as the same object. Replacing instance leaves defaultInstance on the
        // original.
        defaultInstance = instance = new SharedRecord();
    }

    public int index; //0
    public String title; //""
    public String note; //""
    // Read as a row of the deflang_ dictionary.
    public int id;
    public String name = "";
    public String country = "";

    public SharedRecord() {

        this.index = 0;
        this.title = "";
        this.note = "";
    }
}
