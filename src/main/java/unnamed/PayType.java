package unnamed;

/**
 * The paytypes_ row under the name its parser gives it.
 */
public class PayType extends CountryRow {
}
