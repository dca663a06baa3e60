package unnamed;

/**
 * Reads encoded message data.
 */
public abstract class CodedInput {
}
