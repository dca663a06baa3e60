package unnamed;

/**
 * The langs_ row under another name.
 */
public class DictValue extends LangItem {
}
