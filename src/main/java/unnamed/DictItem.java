package unnamed;

/**
 * The status_ row under another name.
 */
public class DictItem extends StatusRow {
}
