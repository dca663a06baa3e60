/*
 * List base that starts mutable; makeImmutable clears the flag, after which ensureMutable throws
 * UnsupportedOperationException, so subclass mutators fail once the list is frozen.
 */
package unnamed;

import java.util.AbstractList;

/**
 * Base of the freezable lists: subclasses call ensureMutable before every change.
 */
public abstract class AbstractProtobufList<E> extends AbstractList<E> implements ProtoList<E> {
    public boolean isMutable = true;

    @Override
    public boolean isMutable() {
        return isMutable;
    }

    @Override
    public final void makeImmutable() {
        isMutable = false;
    }

    public final void ensureMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}
