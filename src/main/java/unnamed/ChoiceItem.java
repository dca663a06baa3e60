package unnamed;

/**
 * The imports_ row under another name.
 */
public class ChoiceItem extends ImportItem {
}
