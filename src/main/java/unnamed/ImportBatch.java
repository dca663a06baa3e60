package unnamed;

/**
 * A row type that only a DictionaryLoader field declares; nothing reads or writes its members.
 */
public class ImportBatch {
}
