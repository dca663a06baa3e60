/*
 * Holds one default-language row from deflang_, with a shared static instance that starts equal to
 * defaultInstance.
 */
package unnamed;

/**
 * A default language choice (deflang_): SYS, PL or EN.
 */
public class DefaultLanguageRow {

    public static DefaultLanguageRow instance;

    public static DefaultLanguageRow defaultInstance;

    static {

        // Both fields start as the same object. Replacing instance leaves defaultInstance on the
        // original.
        defaultInstance = instance = new DefaultLanguageRow();
    }

    public int index; //0
    public String title; //""
    public String note; //""
    // Read as a row of the deflang_ dictionary.
    public int id;
    public String name = "";
    public String country = "";

    /**
     * Gives the row index 0 and empty title and note, the same values the field comments record.
     */
    public DefaultLanguageRow() {

        this.index = 0;
        this.title = "";
        this.note = "";
    }
}
