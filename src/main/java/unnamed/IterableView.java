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
	 * marker is ignored; this behaves exactly like the one-argument constructor.
	 */
	public IterableView(CompactSortedMap source, AccessMarker marker) {
		this(source);
	}
	
	@Override
	public final Iterator iterator() { return new IterableSourceIterator(source, null); }
}
