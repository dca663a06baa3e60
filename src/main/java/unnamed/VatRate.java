package unnamed;

/**
 * The taxrates_ row under another name.
 */
public class VatRate extends TaxRateRow {
}
