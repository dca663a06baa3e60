package unnamed;

/**
 * A currency the account uses (defcurr_).
 */
public class CurrencyRow {
    public int id;
    public String code = "";
}
