package unnamed;

/**
 * The defcurr_ row under another name.
 */
public class DictRecord extends CurrencyRow {
}
