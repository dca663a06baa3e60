/*
 * A ProtoMessage that is also Cloneable and exposes a copy() method.
 */
package unnamed;

public interface Duplicable extends ProtoMessage, Cloneable {
    Duplicable copy();
}
