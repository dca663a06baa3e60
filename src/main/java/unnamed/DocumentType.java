package unnamed;

/**
 * The doctypes_ row under the name its parser gives it.
 */
public class DocumentType extends CellRow {
}
