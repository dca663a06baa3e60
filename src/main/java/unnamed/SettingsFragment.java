/*
 * Drives every settings section with one two-stage pattern. Called with stage 1 or more, a load or
 * save method shows the section's layout when n is 1 or more, then sends a request registered
 * under requestId with the tag settings.<what>.<action>. onResponse matches the tag and calls the
 * same method again with stage 0, which reads the reply through reply(). show resets the shared
 * section state (section, sectionView, listView, picked), so a reply must be read while the
 * section that asked for it is still shown. Fields are found by their String tags, which are also
 * the names sent to the server or the preference keys.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.dradavex.pl.R;
import com.dradavex.pl.a02_main_;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings screen: the menu of its sections and the section picked there, which the main
 * screen's toolbar saves, reloads (cancel) or adds a row to. DictionaryLoader calls populateList
 * when a dictionary that this screen lists has been loaded again.
 *
 * The form sections (company, taxes, logo, document templates, numbering, message templates) are
 * read and saved through the server's "settings" script, one "what" per section; the app section
 * keeps its values in the preferences. In both, each view that edits a value carries the value's
 * name as its tag. The dictionary sections share one list and one add form.
 */
public class SettingsFragment extends BaseFragment implements ResponseHandler {
    /**
     * showMenu maps a tapped row to values()[position], so this order must match
     * R.array.settings_sections_; send also derives the server's what from each name, e.g.
     * io_company_ becomes company.
     */
    public enum IoKey {
        io_company_, io_taxes_, io_logo_, io_packs_, io_disable_, io_templates_, io_numbering_, io_messages_, io_app_,
        io_banks_, io_sellers_, io_users_, io_units_, io_pgroups_, io_cgroups_, io_ftpayments_, io_labels_
    }

    // The add form of each dictionary section: the dictionary, then its two fields (the server's
    // name of each and its label).
    static final Object[][] ADD_FIELDS = {
            {DictionaryKind.accounts_, "bank_account", R.string.settings_f_account, "bank_name", R.string.settings_f_bank},
            {DictionaryKind.employees_, "fname", R.string.settings_f_fname, "sname", R.string.settings_f_sname},
            {DictionaryKind.units_, "name", R.string.settings_f_name, "symbol", R.string.settings_f_symbol},
            {DictionaryKind.groupgs_, "name", R.string.settings_f_symbol, "description", R.string.settings_f_name},
            {DictionaryKind.groupcu_, "name", R.string.settings_f_symbol, "description", R.string.settings_f_name},
            {DictionaryKind.paytypes_, "name", R.string.settings_f_name, "term", R.string.settings_f_term},
            {DictionaryKind.labels_, "name", R.string.settings_f_name, "color", R.string.settings_f_color}};

    // Opened by the buy button: the packs section alone, which back leaves.
    public boolean directPacks;
    // The section shown, null while the menu shows.
    public IoKey section;
    /**
     * The view onCreateView returns; each shown section replaces its only child.
     */
    public FrameLayout frame;
    public View sectionView;
    public ListView listView;
    /**
     * Id of the last request sent from this screen; reply() and onResponse read only this one.
     */
    public int requestId = 0;
    // The captcha session of the account closing.
    public String xsid = "";
    // The logo image (Base64 PNG) shown in the logo section.
    public String logo = "";
    /**
     * The dictionary of the last confirmed add, reloaded when that add succeeds.
     */
    public DictionaryKind addKind;
    // The ids of the dictionary rows picked in the section's fields, by the fields' names.
    public HashMap<Object, Integer> picked = new HashMap<>();
    public BillingHelper billing = new BillingHelper();

    public SettingsFragment() {
    }

    public SettingsFragment(boolean directPacks) {
        this.directPacks = directPacks;
        // The flag is kept through keepRecord, and onCreateView reads it back with keptRecord
        // rather than from the field.
        keepRecord(directPacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        directPacks = keptRecord();
        frame = new FrameLayout(inflater.getContext());
        if (directPacks) {
            // Stage 1 with n 1 shows the packs list and asks for its contents at once.
            loadPacks(1, 1);
        } else {
            showMenu();
        }
        return frame;
    }

    public IoKey currentSection() {
        return section;
    }

    public boolean isDirectSection() {
        return directPacks;
    }

    public void showMenu() {
        // A null section marks the menu, and listView now points at the menu's list.
        show(null, R.layout.fx15_00_list_);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_sections_)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // e.g. position 0 opens io_company_ and position 8 opens io_app_, following the
                // enum's order.
                section = IoKey.values()[position];
                // A section opens as the main screen's cancel reloads it; the users list has no load.
                if (section == IoKey.io_users_) {
                    // Stage 0 with n 1 shows the rows the loader already holds, without reloading.
                    loadDictionary(section, DictionaryKind.myaccounts_, 0, 1);
                } else {
                    ((a02_main_) getActivity()).reloadSettings();
                }
            }
        });
    }

    /**
     * Shows a section's layout in place of the one on screen, and the toolbar actions it has.
     */
    public void show(IoKey key, int layoutId) {
        section = key;
        // Ids picked in the previous section are dropped, so they cannot be sent with this one.
        picked.clear();
        frame.removeAllViews();
        sectionView = LayoutInflater.from(getActivity()).inflate(layoutId, frame, false);
        frame.addView(sectionView);
        listView = sectionView.findViewById(R.id.list_settings_);
        for (View v : fields(sectionView, new ArrayList<>())) {
            // Any String-tagged view that is not an edit box, check box or image is treated as a
            // dictionary picker: it starts at id 0, a tap opens kind(tag) with the current id
            // preselected, and the chosen dictSelectedId is written back through put.
            if (!(v instanceof EditText || v instanceof CheckBox || v instanceof ImageView)) {
                picked.put(v.getTag(), 0);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View field) {
                        AppController.defaultInstance.showDictionary(getActivity(), kind(field.getTag()), picked.get(field.getTag()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        put(field, "" + AppController.defaultInstance.dictSelectedId);
                                    }
                                });
                    }
                });
            }
        }
        View pick = sectionView.findViewById(R.id.btn_logo_);
        // Only layouts with btn_logo_ get the gallery pick; its request code 1 is the one
        // onActivityResult accepts.
        if (pick != null) {
            pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                }
            });
        }
        // Rebuilds the toolbar menu so that it offers the actions of the new section.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The views of a layout that edit a value: those tagged with the value's name.
     */
    public static ArrayList<View> fields(View v, ArrayList<View> found) {
        // Walks depth first, parent before children, so the root itself counts when tagged; views
        // tagged with anything other than a String are left out. body sends the fields in this
        // order.
        if (v.getTag() instanceof String) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            fields(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    static DictionaryKind kind(Object name) {
        // Every picker tag other than these two resolves to taxrates_.
        return name.equals("app.server") ? DictionaryKind.server_ : name.equals("defaultGtuId") ? DictionaryKind.gtu_ : DictionaryKind.taxrates_;
    }

    /**
     * Shows a value in its field: a check box is checked by "1" or "X", a picked dictionary row
     * shows its name after the field's label.
     */
    public void put(View v, String value) {
        // Check boxes accept both spellings, so values that read saves for the server ("1") and
        // for the preferences ("X") both show checked; e.g. "x" also checks, while "0" or ""
        // unchecks.
        if (v instanceof CheckBox) {
            ((CheckBox) v).setChecked(value.equals("1") || value.equalsIgnoreCase("X"));
        } else if (v instanceof ImageView) {
            // The Base64 text is kept as logo, which read returns unchanged for the image field.
            logo = value;
            byte[] png = Base64.decode(value, Base64.DEFAULT);
            ((ImageView) v).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        } else if (v instanceof EditText) {
            ((EditText) v).setText(value);
        } else {
            // Anything that is not all digits, such as "" or "-1", becomes id 0; e.g. "12" gives
            // id 12, shown as the hint, a colon and row 12's trimmed name.
            int id = value.matches("[0-9]+") ? Integer.parseInt(value) : 0;
            picked.put(v.getTag(), id);
            TextView text = (TextView) v;
            text.setText(text.getHint() + ": " + AppUtils.instance.trimOrEmpty(DictionaryLoader.instance.lookupName(kind(v.getTag()), id)));
        }
    }

    /**
     * A field's value: a checked box is "1" ("X" in the preferences), an unchecked one empty.
     */
    public String read(View v) {
        if (v instanceof CheckBox) {
            // e.g. a checked box reads "X" in io_app_ and "1" in any server section, and put reads
            // both back as checked.
            return ((CheckBox) v).isChecked() ? (section == IoKey.io_app_ ? "X" : "1") : "";
        } else if (v instanceof ImageView) {
            return logo;
        } else if (v instanceof EditText) {
            // Edit-box text is trimmed, so leading or trailing spaces are never saved.
            return ((EditText) v).getText().toString().trim();
        }
        // A picker gives its picked id as decimal text, e.g. 3 gives "3"; it is 0 when nothing was
        // picked.
        return "" + picked.get(v.getTag());
    }

    /**
     * The fields of a layout as members of a request body: , "name":"value"…
     */
    public String body(View root) {
        StringBuilder b = new StringBuilder();
        for (View v : fields(root, new ArrayList<>())) {
            // Tags are written as they are and only values are escaped; e.g. tag name with value
            // Ab gives , "name":"Ab". The leading comma lets the result follow the members already
            // in a request.
            b.append(", \"").append(v.getTag()).append("\":\"").append(AppUtils.instance.escapeJs(read(v))).append('"');
        }
        return b.toString();
    }

    /**
     * Sends the section's action to the server's settings script (what = the section's name).
     */
    public void send(IoKey key, String action, String fields) {
        // Drops the io_ prefix and the trailing underscore: io_numbering_ gives what numbering,
        // the tag settings.numbering.get and the body {"what":"numbering", "action":"get"}.
        String what = key.name().substring(3, key.name().length() - 1);
        ApiTask task = new ApiTask();
        // Registering replaces requestId, so from now on any earlier request's reply is ignored.
        requestId = task.register(this, "settings." + what + "." + action);
        task.execute("settings", "{\"what\":\"" + what + "\", \"action\":\"" + action + "\"" + fields + "}");
    }

    public JSONObject reply() {
        try {
            // A missing or non-JSON response gives an empty object, so optInt("ok") reads 0 and
            // the caller treats the request as refused.
            return new JSONObject(AppController.defaultInstance.getResponseAt(requestId));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void onResponse(int id, String tag) {
        // Only the reply to the last request counts: the section it was for may have been left.
        if (id != requestId || getActivity() == null) {
            return;
        }
        // The specific tags must come first: settings.packs.get also ends in .get and would
        // otherwise go to loadForm.
        if (tag.equals("settings.packs.get")) {
            loadPacks(0, 0);
        } else if (tag.equals("settings.disable.captcha")) {
            loadCaptcha(0, 0);
        } else if (tag.equals("settings.disable.set")) {
            disableServiceRequest(0);
        } else if (tag.equals("dictionaries.add")) {
            // A refused add leaves the list as it is.
            if (reply().optInt("ok") >= 1) {
                DictionaryLoader.instance.loadIntoView(1, addKind, this, listView);
            }
        } else if (tag.endsWith(".get")) {
            // Any other get reply fills the form of the section now shown.
            loadForm(section, 0, 0, 0);
        } else {
            // Every remaining tag, settings.<what>.set of a form section, ends in saveForm.
            saveForm(0);
        }
    }

    @Override
    public void onMessage(int id, String... params) {
        AppController.defaultInstance.showServerMessage(id, params[0], params[1]);
    }

    public void loadCompany(int stage, int n) {
        loadForm(IoKey.io_company_, R.layout.fx15_01_company_, stage, n);
    }

    public void loadTaxes(int stage, int n) {
        loadForm(IoKey.io_taxes_, R.layout.fx15_02_taxes_, stage, n);
    }

    public void loadLogo(int stage, int n) {
        loadForm(IoKey.io_logo_, R.layout.fx15_03_logo_, stage, n);
    }

    public void loadTemplates(int stage, int n) {
        loadForm(IoKey.io_templates_, R.layout.fx15_06_templates_, stage, n);
    }

    public void loadNumbering(int stage, int n) {
        loadForm(IoKey.io_numbering_, R.layout.fx15_07_numbering_, stage, n);
    }

    public void loadMessages(int stage, int n) {
        loadForm(IoKey.io_messages_, R.layout.fx15_08_messages_, stage, n);
    }

    /**
     * stage >= 1 shows the section (n >= 1) and asks the server for its values; otherwise the
     * reply fills the fields by their names. The numbering reply lists its formats as rows
     * (c1 name, c2 label, c3 format): each gets a field.
     */
    public void loadForm(IoKey key, int layoutId, int stage, int n) {
        if (stage >= 1) {
            if (n >= 1) {
                // With n 0 the current layout stays, and the reply is written over its fields.
                show(key, layoutId);
            }
            send(key, "get", "");
        } else {
            JSONObject o = reply();
            JSONArray rows = o.optJSONArray("rows");
            // Each row adds a label and an edit box tagged with c1, so fields() finds the box and
            // a save sends it under that name.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                TextView label = new TextView(getActivity());
                label.setText(rows.optJSONObject(i).optString("c2"));
                EditText format = new EditText(getActivity());
                format.setTag(rows.optJSONObject(i).optString("c1"));
                format.setText(rows.optJSONObject(i).optString("c3"));
                ((LinearLayout) sectionView.findViewById(R.id.layout_rows_)).addView(label);
                ((LinearLayout) sectionView.findViewById(R.id.layout_rows_)).addView(format);
            }
            for (View v : fields(sectionView, new ArrayList<>())) {
                // A name missing from the reply keeps what the field shows now, because read(v) is
                // the default; e.g. an absent check-box value leaves the box as it is.
                put(v, o.optString((String) v.getTag(), read(v)));
            }
        }
    }

    public void saveCompany(int stage) {
        saveForm(stage);
    }

    public void saveTaxes(int stage) {
        saveForm(stage);
    }

    public void saveLogo(int stage) {
        saveForm(stage);
    }

    public void saveTemplates(int stage) {
        saveForm(stage);
    }

    public void saveNumbering(int stage) {
        saveForm(stage);
    }

    public void saveMessages(int stage) {
        saveForm(stage);
    }

    /**
     * stage >= 1 sends the section's fields; otherwise the server's reply to a save (the account
     * info) updates the account and the drawer header.
     */
    public void saveForm(int stage) {
        if (stage >= 1) {
            // Sends every tagged field of the shown section under the tag settings.<what>.set.
            send(section, "set", body(sectionView));
        } else if (reply().optInt("ok") >= 1) {
            // The save reply is the account info, so it is parsed from the same stored response.
            AppController.defaultInstance.parseAccountInfo(AppController.defaultInstance.getResponseAt(requestId));
            ((a02_main_) getActivity()).updateNavigation();
            Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The logo picked in the gallery, made at most 400 px wide and high.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three must hold: the request came from the logo button, an image was picked, and the
        // logo section is still shown.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && section == IoKey.io_logo_) {
            try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                // The image is scaled, encoded back to Base64 and shown through put, which also
                // stores it in logo for the next save; a failed read or decode is dropped and the
                // old logo stays.
                put(sectionView.findViewWithTag("logo"), AppUtils.encodeBitmapToBase64(AppUtils.scaleBitmap(BitmapFactory.decodeStream(in), 400, 400)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The app section: the preferences the start screen (PIN), the request task (server) and the
     * PDF preview read.
     */
    public void loadApp(int stage, int n) {
        // The app section never contacts the server: it always shows its layout and fills it at
        // once from PrefStore.
        show(IoKey.io_app_, R.layout.fx15_09_app_);
        for (View v : fields(sectionView, new ArrayList<>())) {
            // A missing key reads as "", which leaves a box unchecked, an edit box empty and a
            // picker at id 0.
            put(v, PrefStore.instance.get((String) v.getTag()));
        }
    }

    public void saveApp(int stage) {
        // The start screen asks for a PIN of 4 digits; without one it asks for none.
        if (!read(sectionView.findViewWithTag("app.pin")).matches("([0-9]{4})?")) {
            // e.g. 1234 and an empty PIN pass while 123 or 12a4 fail, and nothing is saved after a
            // failure.
            AppController.defaultInstance.showError(getActivity(), getString(R.string.settings_err_pin));
            return;
        }
        for (View v : fields(sectionView, new ArrayList<>())) {
            // Each field is stored under its tag, so tags such as app.pin and app.server are the
            // preference keys.
            PrefStore.instance.put((String) v.getTag(), read(v));
        }
        Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * stage >= 1 shows the section (n >= 1) and asks for the packs offered and the account's own;
     * otherwise the reply shows them. Tapping a pack buys it through the store's billing.
     */
    public void loadPacks(int stage, int n) {
        if (stage >= 1) {
            if (n >= 1) {
                show(IoKey.io_packs_, R.layout.fx15_00_list_);
                // Set only when the layout is shown, so a refresh with n 0 keeps the single
                // listener; tapping any row starts a purchase.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        buyPack();
                    }
                });
            }
            send(IoKey.io_packs_, "get", "");
        } else {
            JSONObject o = reply();
            TextView info = sectionView.findViewById(R.id.text_info_);
            info.setText(o.optString("info"));
            info.setVisibility(View.VISIBLE);
            ArrayList<String> packs = new ArrayList<>();
            JSONArray rows = o.optJSONArray("rows");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                // Each row shows c2 and c3, the latter formatted as a price, through the
                // settings_pack_row string.
                packs.add(getString(R.string.settings_pack_row, rows.optJSONObject(i).optString("c2"),
                        AppUtils.instance.formatPrice(rows.optJSONObject(i).optDouble("c3"))));
            }
            listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, packs));
        }
    }

    /**
     * Nothing is bought without the store (its stand-in answers unpaid): the section then shows the
     * account's pack as the server has it.
     */
    public void buyPack() {
        billing.connect(getActivity());
        // Stage 1 with n 0 reloads the packs into the layout already shown.
        loadPacks(1, 0);
    }

    /**
     * The closing of the account (io_disable_): stage >= 1 shows the section (n >= 1) and gets a
     * captcha; otherwise the reply shows its image.
     */
    public void loadCaptcha(int stage, int n) {
        if (stage >= 1) {
            if (n >= 1) {
                show(IoKey.io_disable_, R.layout.fx15_05_disable_);
            }
            send(IoKey.io_disable_, "captcha", "");
        } else {
            JSONObject o = reply();
            // xsid ties the typed answer to this captcha; disableServiceRequest sends it back.
            xsid = o.optString("xsid");
            byte[] png = Base64.decode(o.optString("file"), Base64.DEFAULT);
            ((ImageView) sectionView.findViewById(R.id.image_captcha_)).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
    }

    /**
     * stage >= 1 asks to confirm, then sends the typed captcha; otherwise the server has closed the
     * account and the user is logged out, or it refused the captcha and a new one shows.
     */
    public void disableServiceRequest(int stage) {
        if (stage >= 1) {
            // The answer is read when the dialog opens, before the user confirms.
            final String captcha = ((EditText) sectionView.findViewById(R.id.text_captcha_)).getText().toString().trim();
            AppController.defaultInstance.showMessage(getActivity(), getString(R.string.settings_disable_ask), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    send(IoKey.io_disable_, "set", ", \"xsid\":\"" + xsid + "\", \"captcha\":\"" + AppUtils.instance.escapeJs(captcha) + "\"");
                }
            });
        } else if (reply().optInt("ok") >= 1) {
            ((a02_main_) getActivity()).logout();
        } else {
            // A refusal fetches a new captcha into the same layout (n 0).
            loadCaptcha(1, 0);
        }
    }

    public void loadBanks(int stage, int n) {
        loadDictionary(IoKey.io_banks_, DictionaryKind.accounts_, stage, n);
    }

    public void loadSellers(int stage, int n) {
        loadDictionary(IoKey.io_sellers_, DictionaryKind.employees_, stage, n);
    }

    public void loadUnits(int stage, int n) {
        loadDictionary(IoKey.io_units_, DictionaryKind.units_, stage, n);
    }

    public void loadPgroups(int stage, int n) {
        loadDictionary(IoKey.io_pgroups_, DictionaryKind.groupgs_, stage, n);
    }

    public void loadCgroups(int stage, int n) {
        loadDictionary(IoKey.io_cgroups_, DictionaryKind.groupcu_, stage, n);
    }

    public void loadFtPayments(int stage, int n) {
        loadDictionary(IoKey.io_ftpayments_, DictionaryKind.paytypes_, stage, n);
    }

    public void loadLabels(int stage, int n) {
        loadDictionary(IoKey.io_labels_, DictionaryKind.labels_, stage, n);
    }

    /**
     * Shows a dictionary section (n >= 1) with the rows the loader holds; stage >= 1 also loads the
     * dictionary again, and the loader then hands its rows to populateList.
     */
    public void loadDictionary(IoKey key, DictionaryKind kind, int stage, int n) {
        if (n >= 1) {
            show(key, R.layout.fx15_00_list_);
        }
        // The list is filled at once from what the loader holds, even when a reload follows.
        populateList(listView, kind);
        if (stage >= 1) {
            DictionaryLoader.instance.loadIntoView(1, kind, this, listView);
        }
    }

    /**
     * Asks for a new row of the dictionary (id 0) and has the server add it; the dictionary is then
     * loaded again, and the list shows the row.
     */
    public void addDictionaryItem(final DictionaryKind kind, int id) {
        // The form is inflated with no parent, so it lives only in the dialog.
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.fx15_10_add_, null);
        for (Object[] f : ADD_FIELDS) {
            if (f[0] == kind) {
                form.findViewById(R.id.text_add1_).setTag(f[1]);
                ((EditText) form.findViewById(R.id.text_add1_)).setHint((Integer) f[2]);
                form.findViewById(R.id.text_add2_).setTag(f[3]);
                ((EditText) form.findViewById(R.id.text_add2_)).setHint((Integer) f[4]);
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.action_add_new).setView(form).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set only on OK, so a cancelled dialog leaves the last add's kind in place.
                addKind = kind;
                ApiTask task = new ApiTask();
                requestId = task.register(SettingsFragment.this, "dictionaries.add");
                // The what is the kind's name with all underscores removed, e.g. units_ gives
                // units; body(form) appends the two typed fields under their tags.
                task.execute("dictionaries", "{\"action\":\"add\", \"what\":\"" + kind.name().replace("_", "") + "\"" + body(form) + "}");
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Shows the names of the dictionary's rows in the list, in the loader's order.
     */
    public void populateList(ListView listView, DictionaryLoader.DictionaryKind kind) {
        DictionaryLoader loader = DictionaryLoader.instance;
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < loader.countRows(kind); i++) {
            // Rows whose id is below 1 are skipped, and names are looked up by id, so the list
            // follows the loader's row order.
            if (loader.getIdAt(kind, i) >= 1) names.add(loader.lookupName(kind, loader.getIdAt(kind, i)));
        }
        // Uses the list's own context, so it works for any list passed in.
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
    }
}
