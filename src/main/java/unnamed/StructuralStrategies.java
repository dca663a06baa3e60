/*
 * Two-valued choice with factory methods returning the matching constant: generatedStrategy always
 * gives GENERATED, plainStrategy always PLAIN.
 */
package unnamed;

/**
 * How a schema makes new messages: through generated code or plainly.
 */
public enum StructuralStrategies {
    GENERATED, PLAIN;

    public static StructuralStrategies generatedStrategy() {
        return GENERATED;
    }

    public static StructuralStrategies plainStrategy() {
        return PLAIN;
    }
}
