/*
 * Reads and writes string settings in one SharedPreferences file named after the application's
 * package, always in private mode. get and put always go through the application context from
 * xApp, while remove can target a given context's store. Writes use apply, so the value in memory
 * changes at once and the disk is written later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradavex.pl.xApp;

/**
 * The program's settings and cached replies: text values under string keys, kept in the
 * application's SharedPreferences. A missing key reads as "".
 */
public class PrefStore {
    public static PrefStore instance = new PrefStore();

    public SharedPreferences prefs(Context context) {
        Context c = context != null ? context : xApp.appContext;
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs(null).getString(key, "");
    }

    /**
     * A null value removes the key, as SharedPreferences does.
     */
    public void put(String key, String value) {
        prefs(null).edit().putString(key, value).apply();
    }

    /**
     * Removes the key from the store of the given context, or of the application when it is null.
     */
    public void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
