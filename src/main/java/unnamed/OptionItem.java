package unnamed;

/**
 * The labels_ row under another name.
 */
public class OptionItem extends LabelRow {
}
