package unnamed;

/**
 * The print_ row under the name its loader gives it.
 */
public class PrintType extends PrintRow {
}
