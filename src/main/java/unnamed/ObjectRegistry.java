/*
 * Keeps ResourceHolder objects by string key in one HashMap. register replaces any earlier holder
 * under the same key and calls onReplaced on it. releaseAll calls clear on every holder, then
 * empties the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ObjectRegistry {
    public final HashMap<String, ResourceHolder> entries = new HashMap();

    public ObjectRegistry() {
    }

    public final void releaseAll() {
        Iterator iterator = this.entries.values().iterator();

        while(iterator.hasNext()) {
            ResourceHolder resource = (ResourceHolder)iterator.next();
            resource.clear();
        }

        this.entries.clear();
    }

    public final ResourceHolder get(String key) {
        return this.entries.get(key);
    }

    public Set<String> copyKeys() {
        // Returns a separate HashSet, so callers can change the registry while they iterate over
        // the copy.
        return new HashSet(this.entries.keySet());
    }

    public final void register(String key, ResourceHolder holder) {
        ResourceHolder former = this.entries.put(key, holder);
        if(former != null) {
            former.onReplaced();
        }

    }
}
