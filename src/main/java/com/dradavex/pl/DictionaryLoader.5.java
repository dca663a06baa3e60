package com.dradavex.pl;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ApiTask;
import unnamed.AppState2;
import unnamed.AppState3;
import unnamed.BankAccount;
import unnamed.CellRow;
import unnamed.CountryRow;
import unnamed.Customer;
import unnamed.FormatUtils;
import unnamed.GroupRow;
import unnamed.ImportItem;
import unnamed.ItemGroupGoods;
import unnamed.ItemHolder;
import unnamed.LabelItem;
import unnamed.LanguageRow;
import unnamed.ListItem;
import unnamed.NameHolder;
import unnamed.NameItem;
import unnamed.ProformaRow;
import unnamed.ResultListener;
import unnamed.SaveRow;
import unnamed.SeriesRow;
import unnamed.SharedRecord;
import unnamed.SharedState2;
import unnamed.TaxRateRow;
import unnamed.Unit;

/**
 * Holds the dictionary lists and receives request results. The current fields are overwritten on
 * each parsed row and keep the last row read, even when it was not added.
 */
public class DictionaryLoader implements ResultListener {
    public BankAccount currentAccount;
    public AppState2 currentNameRow;
    public Unit currentAccount2;
    public SharedState2 currentCountry;
    public AppState3 currentItemRow;
    public LanguageRow currentLanguageRow;
    public CountryRow currentCountryRow;
    public SaveRow currentSaveRow;
    public NameItem currentNameItem;
    public ListItem currentItem;
    public Context context;

    public ArrayList<CellRow> doctypes = new ArrayList<>();
    public ArrayList<TaxRateRow> taxRates = new ArrayList<>();
    public ArrayList<BankAccount> accounts = new ArrayList<>();
    public ArrayList<ItemGroupGoods> itemGroups = new ArrayList<>();
    public ArrayList<Unit> units = new ArrayList<>();
    public ArrayList<SharedState2> countries = new ArrayList<>();
    public ArrayList<NameItem> nmList = new ArrayList<>();
    public ArrayList<LabelItem> labels = new ArrayList<>();
    public ArrayList<ListItem> c2types = new ArrayList<>();
    public ArrayList<ImportItem> imports = new ArrayList<>();
    public ArrayList<GroupRow> groups = new ArrayList<>();
    public ArrayList<SharedRecord> deflangList = new ArrayList<>();

    public ProformaRow unitHolder = new ProformaRow();
    public SeriesRow unitHolder2 = new SeriesRow();
    public NameHolder nameHolder = new NameHolder();
    public ItemHolder itemHolder = new ItemHolder();
    public Customer customer = new Customer();

    public boolean languagesLoaded = false;
    public boolean regionsLoaded = false;
    public boolean unitsLoaded = false;
    public boolean countriesLoaded = false;
    public boolean nmLoaded = false;

    public int pendingRequestId = 0;
    public int entryCount = 0;

    /**
     * First unit with a matching id wins. Returns null when none matches.
     */
    public String getUnitFormat(int id) {
        for (int i=0; i<units.size(); i++) {
            if (units.get(i).id==id) return FormatUtils.instance.clean(units.get(i).format);
        }
        return null;
    }

    public void load(DictionaryKind kind) {
        // Passes 0, where initialize passes 1 for each kind.
        update(0,kind);
    }

    public String getUnitSymbol(int id) {
        for (int i=0; i<units.size(); i++) {
            if (units.get(i).id==id) return FormatUtils.instance.clean(units.get(i).symbol);
        }
        return null;
    }

    /**
     * The context is stored and the loaded flags reset before any update runs, so every update
     * below sees them.
     */
    public void initialize(Context context) {
        this.context = context;
        resetLoadedFlags();
        update(1, DictionaryKind.all_);
        update(1, DictionaryKind.countries_);
        update(1, DictionaryKind.regions_);
        update(1, DictionaryKind.ptypes_);
        update(1, DictionaryKind.ptax_);
        update(1, DictionaryKind.pvat_);
        update(1, DictionaryKind.split_p_);
        update(1, DictionaryKind.nm_);
        update(1, DictionaryKind.yn_);
        update(1, DictionaryKind.pzvat_);
        update(1, DictionaryKind.customers_);
        update(1, DictionaryKind.products_);
        update(1, DictionaryKind.status_);
        update(1, DictionaryKind.imports_);
    }

    /**
     * Returns 0 when no group matches.
     */
    public int getCountById(int id) {
        for (int i=0; i<groups.size(); i++) {
            if (groups.get(i).id==id) return groups.get(i).count;
        }
        return 0;
    }

    public void loadCountries() {
        // Without a context the list and countriesLoaded are left untouched.
        if (context==null) return;

        String[] countries = context.getResources().getStringArray(R.array.countries_array);
        this.countries.clear();

        for (int i=0; i<countries.length; i++) {
            currentCountry = new SharedState2();
            // Country ids are 1-based: the third array entry gets id 3.
            currentCountry.id = i+1;
            currentCountry.state = 0;
            currentCountry.name = FormatUtils.instance.clean(countries[i]);
            this.countries.add(currentCountry);
        }
        countriesLoaded = true;
    }

    /**
     * Returns an empty string, not null, when no group matches.
     */
    public String getLabelById(int id) {
        for (int i=0; i<groups.size(); i++) {
            if (groups.get(i).id==id) return groups.get(i).label;
        }
        return "";
    }

    /**
     * Needs context already set, because there is no null check here. Always rebuilds the same
     * three entries, indexed 1 to 3, and returns true.
     */
    public final boolean loadLanguages() {
        deflangList.clear();
        SharedRecord a1 = new SharedRecord();
        a1.index = 1;
        a1.title = "SYS";
        a1.note = context.getResources().getString(R.string.dict_title_def_lang_sys);
        deflangList.add(a1);
        SharedRecord a2 = new SharedRecord();
        a2.index = 2;
        a2.title = "PL";
        a2.note = context.getResources().getString(R.string.dict_title_def_lang_pl);
        deflangList.add(a2);
        SharedRecord a3 = new SharedRecord();
        a3.index = 3;
        a3.title = "EN";
        a3.note = context.getResources().getString(R.string.dict_title_def_lang_en);
        deflangList.add(a3);
        return true;
    }

    public void loadNames() {
        if (context==null) return;
        String[] types = context.getResources().getStringArray(R.array.nm_array);
        nmList.clear();

        for (int i=0; i<types.length; i++) {
            currentNameItem = new NameItem();
            // Name ids are 0-based, unlike country ids: the third entry gets id 2.
            currentNameItem.id = i+0;
            currentNameItem.state = 0;
            currentNameItem.name = FormatUtils.instance.clean(types[i]);
            nmList.add(currentNameItem);
        }
        nmLoaded = true;
    }

    public final boolean parseEntries(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray rows = jObj.getJSONArray("rows");
            // The list is cleared only after the body and its "rows" array parse. A bad response
            // returns false and keeps the old accounts. A bad row part-way through leaves a partly
            // filled list.
            accounts.clear();

            for (int i=0; i<rows.length(); i++) {
                JSONObject entry = rows.getJSONObject(i);
                currentAccount = new BankAccount();
                // Each field falls back on its own, so a missing or mistyped key gives 0 or "" for
                // that field instead of dropping the row.
                try { currentAccount.id = entry.getInt("c1"); } catch (Exception e) { currentAccount.id = 0; }
                try { currentAccount.state = entry.getInt("c2"); } catch (Exception e) { currentAccount.state = 0; }
                try { currentAccount.code = FormatUtils.instance.clean(entry.getString("c3")); } catch (Exception e) { currentAccount.code = ""; }
                try { currentAccount.name = FormatUtils.instance.clean(entry.getString("c4")); } catch (Exception e) { currentAccount.name = ""; }
                try { currentAccount.description = FormatUtils.instance.clean(entry.getString("c5")); } catch (Exception e) { currentAccount.description = ""; }
                try { currentAccount.kind = entry.getInt("c6"); } catch (Exception e) { currentAccount.kind = 0; }
                try { currentAccount.sortOrder = entry.getInt("c7"); } catch (Exception e) { currentAccount.sortOrder = 0; }
                try { currentAccount.flags = entry.getInt("c8"); } catch (Exception e) { currentAccount.flags = 0; }

                // Only rows with id >= 1 and state <= 0 are kept.
                if ((currentAccount.id >= 1) && (currentAccount.state <= 0)) {
                    accounts.add(currentAccount);
                }
            }
        }
        catch (JSONException e) { return false; }
        return true;
    }

    // With a unit, sends it to the server as a new one; with null, reads the server's reply and stores the added unit.
    public void saveUnit(Unit obj) {
        if ( (obj!=null) && (obj.id<=0) && (obj.state<=0) ) {
            ApiTask task = new ApiTask();
            // The request id is registered before execute, so the reply can be looked up by
            // pendingRequestId. A second send before the read replaces the id, and the earlier
            // reply is no longer read.
            pendingRequestId = task.register(this, "dict.units.add");
            obj.name = FormatUtils.instance.clean(obj.name);
            obj.symbol = FormatUtils.instance.clean(obj.symbol);

            String tmp = "{\"action\":\"add\", \"what\":\"units\", \"name\":\""
                    + obj.name
                    + "\", \"symbol\":\""
                    + obj.symbol
                    + "\"}";
            task.execute(new String[]{"dictionaries",tmp});
        }
        else if (obj==null) {
            try {
                JSONObject jObj = new JSONObject(AppController.AppConfig.getResponse(pendingRequestId));
                Unit cc = new Unit();
                cc.state = 0;

                try {
                    // The new unit's id arrives under the "ok" key. A missing or non-numeric value
                    // gives 0, and the unit is then not stored.
                    cc.id = jObj.getInt("ok");
                } catch (Exception e) {
                    cc.id = 0;
                }

                try {
                    cc.name = jObj.getString("name");
                } catch (Exception e) {
                    cc.name = "";
                }

                try {
                    cc.symbol = jObj.getString("symbol");
                } catch (Exception e) {
                    cc.symbol = "";
                }

                try {
                    cc.format = jObj.getString("format");
                } catch (Exception e) {
                    cc.format = "";
                }

                try {
                    cc.description = jObj.getString("desc");
                } catch (Exception e) {
                    cc.description = "";
                }

                // Only an id of 1 or more is recorded as the current unit and added to units.
                // Name, symbol, format and description are stored as received, without clean.
                if (cc.id >= 1) {
                    AppController.AppConfig.current.unitId = cc.id;
                    units.add(cc);
                }
            } catch (JSONException e) {

            }
        }
    }

    public final boolean parseItems(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray rows = jObj.getJSONArray("rows");
            // Cleared only after "rows" parses, as in parseEntries. Rows with id below 1 are
            // skipped.
            c2types.clear();

            for (int i = 0; i<rows.length(); i++) {
                JSONObject entry = rows.getJSONObject(i);
                currentItem = new ListItem();
                try { currentItem.id = entry.getInt("c1"); } catch (Exception e) { currentItem.id = 0; }
                try { currentItem.name = FormatUtils.instance.clean(entry.getString("c2")); } catch (Exception e) { currentItem.name = ""; }
                try { currentItem.note = FormatUtils.instance.clean(entry.getString("c3")); } catch (Exception e) { currentItem.note = ""; }

                if ((currentItem.id >= 1) ) {
                    c2types.add(currentItem);
                }
            }
        }
        catch (JSONException e) {

            return false;
        }

        return true;
    }

    /**
     * Matches on account id, not list position. Returns null when none matches.
     */
    public String getEntryName(int index) {
        for (int i=0; i<accounts.size(); i++) {
            if (accounts.get(i).id==index) return FormatUtils.instance.clean(accounts.get(i).name);
        }
        return null;
    }

}
