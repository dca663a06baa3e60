package unnamed;

/**
 * The imports_ row under another name.
 */
public class ImportRow extends ImportItem {
}
