/*
 * A plain record; name and number start empty and id at zero.
 */
package unnamed;

/**
 * An account the user may switch to (myaccounts_).
 */
public class MyAccountRow {
    public int id;
    public String name = "";
    public String number = "";
}
