package unnamed;

/**
 * The imports_ row under the name its parser gives it.
 */
public class ImportEntry extends ImportItem {
}
