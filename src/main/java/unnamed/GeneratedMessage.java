/*
 * Marks generated message types and holds the syntax constants that go with them.
 */
package unnamed;

/**
 * A message class made by the code generator.
 */
public interface GeneratedMessage<M, B> extends ProtoMessage<M, B> {
    /**
     * The syntax keys an ItemProvider gives.
     */
    interface Syntax {
        /**
         * Syntax key for proto2 messages.
         */
        int PROTO2 = 0;
    }
}
