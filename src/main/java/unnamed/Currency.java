package unnamed;

/**
 * The defcurr_ row under the name its parser gives it.
 */
public class Currency extends CurrencyRow {
}
