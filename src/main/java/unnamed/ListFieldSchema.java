/*
 * Every operation addresses a list field by its message object plus a raw field offset, leaving
 * how the list is stored to subclasses.
 */
package unnamed;

import java.util.List;

/**
 * Reads, merges and freezes the list fields stored at raw offsets in a message.
 */
public abstract class ListFieldSchema {
    public abstract <L> List<L> getList(Object message, long offset);

    public abstract <E> void mergeList(Object message, Object otherMessage, long offset);

    public abstract void makeImmutableList(Object message, long offset);
}
