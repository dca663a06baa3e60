/*
 * List fields are read and written directly at a memory offset inside the message object through
 * UnsafeUtil, and the ProtoList stored there may be immutable. getList and mergeList store a
 * mutable copy before any change, while makeImmutableList freezes whatever list sits there.
 */
package unnamed;

import java.util.List;

/**
 * Reads, merges and freezes list fields stored at raw offsets in a message.
 */
public final class ListFieldSchemaFull extends ListFieldSchema {

  public ListFieldSchemaFull() {
    super();
  }

  @Override
  public final <L> List<L> getList(Object message, long offset) {
    ProtoList<L> list = getProtoList(message, offset);
    if (!list.isMutable()) {
      int size = list.size();
      // An empty list gets capacity 10; otherwise capacity doubles, so 7 items give a copy sized
      // 14.
      int newSize = size == 0 ? 10 : size * 2;
      list = list.mutableCopyWithCapacity(newSize);
      UnsafeUtil.putObject(message, offset, list);
    }
    return list;
  }

  @Override
  public final <E> void mergeList(Object message, Object otherMessage, long offset) {
    ProtoList<E> list = getProtoList(message, offset);
    ProtoList<E> otherList = getProtoList(otherMessage, offset);

    int size = list.size();
    int otherSize = otherList.size();
    // No copy is made when either side is empty. The offset ends up holding this message's list if
    // it has items, else the other message's list object, which the two messages then share.
    if (size > 0 && otherSize > 0) {
      if (!list.isMutable()) {
        list = list.mutableCopyWithCapacity(size + otherSize);
      }
      list.addAll(otherList);
    }

    UnsafeUtil.putObject(message, offset, (size > 0) ? list : otherList);
  }

  @Override
  public final void makeImmutableList(Object message, long offset) {
    ProtoList<?> list = getProtoList(message, offset);
    list.makeImmutable();
  }

  @SuppressWarnings("unchecked")
  public static <E> ProtoList<E> getProtoList(Object message, long offset) {
    return (ProtoList<E>) UnsafeUtil.getObject(message, offset);
  }
}
