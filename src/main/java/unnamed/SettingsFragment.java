package unnamed;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradavex.pl.DictionaryLoader;

import java.util.ArrayList;

/**
 * The settings screen. DictionaryLoader calls populateList when a dictionary that this screen
 * lists has been loaded again.
 */
public class SettingsFragment extends SettingsScreenPlaceholder {
    // Whether the screen opens on its menu of sections.
    public boolean menuVisible;

    public SettingsFragment(boolean isMenuVisible) {
        menuVisible = isMenuVisible;
    }

    /**
     * Shows the names of the dictionary's rows in the list, in the loader's order.
     */
    public void populateList(ListView listView, DictionaryLoader.DictionaryKind kind) {
        DictionaryLoader loader = DictionaryLoader.instance;
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < loader.countRows(kind); i++) {
            names.add(loader.lookupName(kind, loader.getIdAt(kind, i)));
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
    }
}
