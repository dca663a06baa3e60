/*
 * Holds one document type row from doctypes_ as public fields.
 */
package unnamed;

/**
 * A document type (doctypes_): id, display name and the type symbol the server calls dig.
 */
public class DocTypeRow {
    public int id;
    public String name = "";
    public String dig = "";
}
