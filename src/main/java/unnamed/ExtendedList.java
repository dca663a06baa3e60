/*
 * Raw List adding copying, plain-List conversion, byte-string appends and indexed reads.
 */
package unnamed;

import java.util.List;

public interface ExtendedList extends List {
	public ExtendedList copy();

	public List<?> toPlainList();

	public void append(AbstractByteString value);

	public Object elementAt(int index);
}
