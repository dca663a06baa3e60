/*
 * List backed by a wrapped java.util.List. Each change first calls AbstractProtobufList's
 * ensureMutable, then touches the list, then bumps modCount. EMPTY is one shared instance, made
 * immutable when the class loads and handed out by emptyList. mutableCopyWithCapacity returns a
 * new instance over a fresh ArrayList copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ImmutableArrayList<E> extends AbstractProtobufList<E> {
    public static final ImmutableArrayList<Object> EMPTY = new ImmutableArrayList<>();
    public final List<E> list;

    static {
        EMPTY.makeImmutable();
    }

    public ImmutableArrayList() {
        this(new ArrayList(10));
    }

    public ImmutableArrayList(List<E> list) {
        this.list = list;
    }

    public static <E> ImmutableArrayList<E> emptyList() {
        // Every caller gets the same frozen instance, cast to its element type without a check.
        return (ImmutableArrayList<E>) EMPTY;
    }

    @Override
    public final void add(int index, E element) {
        this.ensureMutable ();
        this.list.add(index, element);
        this.modCount += 1;
    }

    @Override
    public final E get(int index) {
        return this.list.get (index);
    }

    @Override
    public final ProtoList mutableCopyWithCapacity(int capacity) {
        // The capacity must hold every current element, so a list of 3 asked for capacity 2
        // throws. The copy is a new ArrayList, so changes to it do not reach this list.
        if (capacity < this.size ()) {
            throw new IllegalArgumentException ();
        } else {
            List newList = new ArrayList (capacity);
            newList.addAll (this.list);
            return new ImmutableArrayList (newList);
        }
    }

    @Override
    public final E remove(int index) {
        this.ensureMutable ();
        E removed = this.list.remove (index);
        ++this.modCount;
        return removed;
    }

    @Override
    public final E set(int index, E element) {
        this.ensureMutable ();
        E previous = this.list.set (index, element);
        ++this.modCount;
        return previous;
    }

    @Override
    public final int size() {
        return this.list.size ();
    }
}
