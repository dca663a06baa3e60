package unnamed;

import java.util.Iterator;

public final class IterableView extends EntrySet
{
	public final CompactSortedMap source;
	
	public IterableView(CompactSortedMap source) {
		super(source, null);
		this.source = source;
	}

	/**
	 * options is ignored; this behaves exactly like the one-argument constructor.
	 */
	public IterableView(CompactSortedMap source, AccessMarker options) {
		this(source);
	}
	
	@Override
	public final Iterator iterator() { return new IterableSourceIterator(source, null); }
}
