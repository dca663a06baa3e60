package unnamed;

/**
 * The gtu_ row under another name.
 */
public class DictOption extends GtuRow {
}
