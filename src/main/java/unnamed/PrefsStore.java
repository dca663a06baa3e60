/*
 * Caches one SharedPreferences wrapper per file key and serves reads from a snapshot of all its
 * values. getInstance builds and stores instances under a class lock, and lookup loads getAll once
 * and reuses the result until a change arrives. The change listener clears the snapshot,
 * invalidates FlagCache and notifies the registered listeners.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PrefsStore implements StringLookup {
    public static final Map<String, PrefsStore> instances = new HashMap<>();
    public final SharedPreferences preferences;
    public volatile Map<String, ?> cachedValues;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * inline lambda could be collected and stop firing.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener changeListener = (sharedPreferences, key) -> {
        synchronized (this.lock) {
            cachedValues = null;
            FlagCache.invalidate();
        }
        synchronized (PrefsStore.this) {
            for (PrefsListener listener : this.listeners)
                listener.onPrefsChanged();
        }
    };
    public final Object lock = new Object();
    public final List<PrefsListener> listeners = new ArrayList<>();

    public PrefsStore(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public static PrefsStore getInstance(final Context context, final String key) {
        // Before the user unlocks the device, only keys with the "direct_boot:" prefix are served;
        // all others return null.
        if (DirectBootSupport.isSupported() && !key.startsWith("direct_boot:") && !DirectBootSupport.isUserUnlocked(context))
            return null;
        synchronized (PrefsStore.class) {
            PrefsStore instance = instances.get(key);
            if (instance == null) {
                final SharedPreferences preferences;
                if (key.startsWith("direct_boot:")) {
                    // A prefixed key opens the file named after the prefix, in device-protected
                    // storage where supported: "direct_boot:x" reads file "x".
                    Context directBootContext = DirectBootSupport.isSupported() ? context.createDeviceProtectedStorageContext() : context;
                    preferences = directBootContext.getSharedPreferences(key.substring("direct_boot:".length()), Context.MODE_PRIVATE);
                } else {
                    preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
                }
                instance = new PrefsStore(preferences);
                instances.put(key, instance);
            }
            return instance;
        }
    }

    @Override
    public final Object lookup(final String key) {
        // Reads the volatile field once and rechecks it under the lock, so getAll runs only once
        // per invalidation.
        Map<String, ?> values = cachedValues;
        if (values == null) {
            synchronized (lock) {
                values = cachedValues;
                if (values == null) {
                    values = preferences.getAll();
                    cachedValues = values;
                }
            }
        }
        return values != null ? values.get(key) : null;
    }
}
