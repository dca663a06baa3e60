/*
 * Presents a CompactSortedMap as a set of its key-value entries; every operation reads or writes
 * the map directly, so changes show in both. Elements must be Map.Entry objects with Comparable
 * keys, and anything else fails with ClassCastException.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class EntrySet extends AbstractSet
{
  public final CompactSortedMap map;
  
  public EntrySet(CompactSortedMap map)
  {
    this.map = map;
  }
  
  public EntrySet(CompactSortedMap map, AccessMarker marker)
  {
    // The marker is ignored.
    this(map);
  }
  
  @Override
  public boolean add(Object object)
  {
    Map.Entry entry = (Map.Entry) object;
    if (!contains(entry))
    {
      map.put((Comparable) entry.getKey(), entry.getValue());
      return true;
    }
    return false;
  }
  
  @Override
  public void clear()
  {
    map.clear();
  }
  
  @Override
  public boolean contains(Object object)
  {
    Map.Entry entry = (Map.Entry) object;
    Object stored = map.get(entry.getKey());
    Object value = entry.getValue();
    // A key that is not in the map has no entry, whatever the value.
    if ((stored == null) && !map.containsKey(entry.getKey()))
    {
      return false;
    }
    // Matches null with null, and otherwise compares by equals.
    return (stored == value) || ((stored != null) && (stored.equals(value)));
  }
  
  @Override
  public Iterator iterator()
  {
    return new EntryIterator(map, null);
  }
  
  @Override
  public boolean remove(Object object)
  {
    Map.Entry entry = (Map.Entry) object;
    if (contains(entry))
    {
      map.remove(entry.getKey());
      return true;
    }
    return false;
  }
  
  @Override
  public int size()
  {
    return map.size();
  }
}
