/*
 * Holds one currency entry from defcurr_: its id and its code text, which defaults to empty.
 */
package unnamed;

/**
 * A currency the account uses (defcurr_).
 */
public class Currency {
    public int id;
    public String code = "";
}
