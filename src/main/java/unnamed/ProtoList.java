/*
 * Adds a one-way freeze to List; mutableCopyWithCapacity is how to get an editable list
 * afterwards.
 */
package unnamed;

import java.util.List;

/**
 * A list that can be frozen; a frozen list refuses changes, and a mutable copy can be taken.
 */
public interface ProtoList<E> extends List<E> {
    boolean isMutable();

    void makeImmutable();

    ProtoList<E> mutableCopyWithCapacity(int capacity);
}
