/*
 * Gives out the one ListFieldSchemaFull instance, whether a caller asks for the generated or the
 * plain schema.
 */
package unnamed;

/**
 * The list field schemas that the schema builders hand to each message schema.
 */
public final class ExtensionSchemas {
    public static final ListFieldSchema LIST_SCHEMA = new ListFieldSchemaFull();

    public static ListFieldSchema generated() {
        return LIST_SCHEMA;
    }

    /**
     * Returns the same object as generated(), so both kinds of message share one list schema.
     */
    public static ListFieldSchema plain() {
        return LIST_SCHEMA;
    }
}
