package unnamed;

/**
 * The labels_ row under the name its parser gives it.
 */
public class Label extends LabelRow {
}
