/*
 * Read-only view of a sequence of bytes, by index and size.
 */
package unnamed;

public interface ByteSequence
{
  public abstract byte byteAt(int index);
  
  public abstract int size();
}
