package com.dradavex.pl;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AccountState;
import unnamed.AppState2;
import unnamed.BankAccount;
import unnamed.CellRow;
import unnamed.CountryRow;
import unnamed.Customer;
import unnamed.GroupRow;
import unnamed.ImportItem;
import unnamed.ImportRow;
import unnamed.ItemGroupGoods;
import unnamed.ItemHolder;
import unnamed.ItemRow;
import unnamed.LabelRow;
import unnamed.LangRow;
import unnamed.ListItem;
import unnamed.PrintType;
import unnamed.Product;
import unnamed.PzVatRow;
import unnamed.ResponseHandler;
import unnamed.SaveRow;
import unnamed.Seller;
import unnamed.SharedState;
import unnamed.StatusRow;
import unnamed.StringUtil;
import unnamed.TaxRateRow;
import unnamed.Unit;

/**
 * This holds dictionary lists parsed from JSON "rows" arrays or from string resources, with one
 * loaded flag per dictionary. The current* fields are scratch slots that the loaders overwrite for
 * each row.
 */
public class DictionaryLoader implements ResponseHandler {
    public TaxRateRow currentTaxRate;
    public Unit currentAccount2;
    public AppState2 currentNameRow;
    public SaveRow currentSaveRow;
    public ItemRow currentItem2;
    public GroupRow currentEmployee;
    public ItemHolder currentExField;
    public Context context;
    public Customer currentCustomer;
    public Product currentProduct;
    public ArrayList<CellRow> doctypes = new ArrayList<>();
    public ArrayList<TaxRateRow> taxRates = new ArrayList<>();
    public ArrayList<Seller> groupCu = new ArrayList<>();
    public ArrayList<ItemGroupGoods> groupGs = new ArrayList<>();
    public ArrayList<CountryRow> payTypes = new ArrayList<>();
    public ArrayList<Unit> units = new ArrayList<>();
    public ArrayList<AppState2> pTypes = new ArrayList<>();
    public ArrayList<SaveRow> pTax = new ArrayList<>();
    public ArrayList<ImportRow> countries2 = new ArrayList<>();
    public ArrayList<PzVatRow> pzvatList = new ArrayList<>();
    public ArrayList<StatusRow> statusList = new ArrayList<>();
    public ArrayList<LabelRow> labels = new ArrayList<>();
    public ArrayList<ListItem> c2types = new ArrayList<>();
    public ArrayList<SharedState> stCars = new ArrayList<>();
    public ArrayList<LangRow> langs = new ArrayList<>();
    public ArrayList<ImportItem> imports = new ArrayList<>();
    public ArrayList<GroupRow> v7rtList = new ArrayList<>();
    public ArrayList<PrintType> printList = new ArrayList<>();
    /**
     * These default instances are created once per loader and are never added to the lists.
     */
    public CellRow emptyDocType = new CellRow();
    public TaxRateRow emptyTaxRate = new TaxRateRow();
    public BankAccount emptySettings = new BankAccount();
    public Seller emptyLabel = new Seller();
    public LabelRow emptyUnit = new LabelRow();
    public boolean doctypesLoaded = false;
    public boolean c2typesLoaded = false;
    public boolean stcarsLoaded = false;
    public boolean carsLoaded = false;
    public boolean accountsLoaded = false;
    public boolean employeesLoaded = false;
    public boolean dirty = false;
    public boolean groupGsLoaded = false;
    public boolean payTypesLoaded = false;
    public boolean unitsLoaded = false;
    public boolean countriesLoaded = false;
    public boolean regionsLoaded = false;
    public boolean pTypesLoaded = false;
    public boolean ptaxLoaded = false;
    public boolean pVatLoaded = false;
    public boolean splitPLoaded = false;
    public boolean defCurrLoaded = false;
    public boolean nmLoaded = false;
    public boolean yesNoLoaded = false;
    public boolean pzvatLoaded = false;
    public boolean statusLoaded = false;
    public boolean labelsLoaded = false;
    public boolean customersLoaded = false;
    public boolean productsLoaded = false;
    public boolean langsLoaded = false;
    public boolean importsLoaded = false;
    public boolean reg2countriesLoaded = false;
    public boolean reg2CountriesLoaded = false;
    public boolean proformaLoaded = false;
    public boolean seriesLoaded = false;
    public boolean myAccountsLoaded = false;
    public boolean exFieldsLoaded = false;
    public boolean gtuLoaded = false;
    public boolean v7rtLoaded = false;
    public int entryCount = 0;
    public int defaultCount = 0;

    public int findTaxRate(int isVatPayer) {
        // "zw." is looked up only when both the account and the argument are below 1. If either is
        // a VAT payer, "23%" is used. For example, vatPayer 0 with isVatPayer 1 gives "23%".
        int result = findIdByName(DictionaryKind.taxrates_,
                AccountState.current.vatPayer < 1 && isVatPayer < 1 ? "zw." : "23%");
        // Any nonzero account default replaces the name lookup, even a negative one, which then
        // falls through to the loop below.
        if (AccountState.current.defaultTaxRateId != 0)
            result = AccountState.current.defaultTaxRateId;
        // This branch is reached when neither the name lookup nor the account default gives a
        // positive id. It returns the first non-deleted rate. An account with vatPayer below 1
        // only accepts rows whose column7 is at least 1, whatever isVatPayer says. If no row
        // qualifies, the non-positive result is returned.
        if (result <= 0) {
            // fall back to the first active rate usable for this account
            for (int i = 0; i < taxRates.size(); i++) {
                if (taxRates.get(i).deleted == 0 && (AccountState.current.vatPayer >= 1 || taxRates.get(i).column7 >= 1))
                    return taxRates.get(i).id;
            }
        }
        return result;
    }

    public final boolean loadTaxRates(String jsonstring) {
        // This expects a top-level object with a "rows" array whose items use keys c1..c11.
        try {
            JSONObject jsonobject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonobject.getJSONArray("rows");
            // The list is cleared before parsing. If a JSONException is raised partway through,
            // the rows added so far stay in the list and the method returns false.
            taxRates.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element in "rows" throws JSONException here. That aborts the whole
                // load, not just this row.
                jsonobject = jsonArray.getJSONObject(i);
                currentTaxRate = new TaxRateRow();
                // Each field is read on its own, so a missing or wrongly typed column only zeroes
                // that field. It does not drop the row or fail the load.
                try {
                    currentTaxRate.id = jsonobject.getInt("c1");
                }//
                catch (Exception e) {
                    currentTaxRate.id = 0;
                }
                try {
                    currentTaxRate.deleted = jsonobject.getInt("c2");
                }//
                catch (Exception e) {
                    currentTaxRate.deleted = 0;
                }
                try {
                    currentTaxRate.name = StringUtil.instance.trimOrEmpty(jsonobject.getString("c3"));
                }//
                catch (Exception e) {
                    currentTaxRate.name = "";
                }
                try {
                    currentTaxRate.shortName = StringUtil.instance.trimOrEmpty(jsonobject.getString("c4"));
                }//
                catch (Exception e) {
                    currentTaxRate.shortName = "";
                }
                try {
                    currentTaxRate.rate = jsonobject.getDouble("c5");
                }//
                catch (Exception e) {
                    currentTaxRate.rate = 0.0D;
                }
                try {
                    currentTaxRate.column6 = jsonobject.getInt("c6");
                }//
                catch (Exception e) {
                    currentTaxRate.column6 = 0;
                }
                try {
                    currentTaxRate.column7 = jsonobject.getInt("c7");
                }//
                catch (Exception e) {
                    currentTaxRate.column7 = 0;
                }
                try {
                    currentTaxRate.column8 = jsonobject.getInt("c8");
                }//
                catch (Exception e) {
                    currentTaxRate.column8 = 0;
                }
                try {
                    currentTaxRate.column9 = jsonobject.getInt("c9");
                }//
                catch (Exception e) {
                    currentTaxRate.column9 = 0;
                }
                try {
                    currentTaxRate.column10 = jsonobject.getInt("c10");
                }//
                catch (Exception e) {
                    currentTaxRate.column10 = 0;
                }
                try {
                    currentTaxRate.column11 = jsonobject.getInt("c11");
                }//
                catch (Exception e) {
                    currentTaxRate.column11 = 0;
                }
                // only rows with an id that are not marked deleted are kept
                if (currentTaxRate.id >= 1 && currentTaxRate.deleted <= 0)
                    taxRates.add(currentTaxRate);
            }
            return true;
        } catch (JSONException e) {
            // malformed data: report failure
        }
        return false;
    }

    /**
     * This searches groupCu. The first match wins when ids repeat. It returns null when no row
     * matches, and a trimmed name otherwise.
     */
    public String getLabelName2(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id)
                return StringUtil.instance.trimOrEmpty(groupCu.get(i).name);
        }
        return null;
    }

    public final boolean loadAccounts(String jsonstring) {
        try {
            JSONObject jsonobject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonobject.getJSONArray("rows");
            // The parsed rows go into units. currentAccount2 is left pointing at the last row
            // read.
            units.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                currentAccount2 = new Unit();
                try {
                    currentAccount2.id = jsonobject.getInt("c1");
                }//
                catch (Exception e) {
                    currentAccount2.id = 0;
                }
                try {
                    currentAccount2.deleted = jsonobject.getInt("c2");
                }//
                catch (Exception e) {
                    currentAccount2.deleted = 0;
                }
                try {
                    currentAccount2.name = StringUtil.instance.trimOrEmpty(jsonobject.getString("c3"));
                }//
                catch (Exception e) {
                    currentAccount2.name = "";
                }
                try {
                    currentAccount2.shortName = StringUtil.instance.trimOrEmpty(jsonobject.getString("c4"));
                }//
                catch (Exception e) {
                    currentAccount2.shortName = "";
                }
                try {
                    currentAccount2.column5 = StringUtil.instance.trimOrEmpty(jsonobject.getString("c5"));
                }//
                catch (Exception e) {
                    currentAccount2.column5 = "";
                }

                // Same keep rule as the other JSON loaders: id at least 1 and not deleted.
                if (currentAccount2.id >= 1 && currentAccount2.deleted <= 0)
                    units.add(currentAccount2);
            }
            return true;
        } catch (JSONException e) {
            // malformed data: report failure
        }
        return false;
    }

    /**
     * This returns null when the id is absent. Callers must handle null as distinct from an empty
     * abbreviation.
     */
    public String getLabelAbbrev(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id)
                return StringUtil.instance.trimOrEmpty(groupCu.get(i).shortName);
        }
        return null;
    }

    public final boolean loadEmployees(String jsonstring) {
        try {
            JSONObject jsonobject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonobject.getJSONArray("rows");
            // The parsed rows go into v7rtList.
            v7rtList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                currentEmployee = new GroupRow();
                try {
                    currentEmployee.id = jsonobject.getInt("c1");
                }//
                catch (Exception e) {
                    currentEmployee.id = 0;
                }
                try {
                    currentEmployee.deleted = jsonobject.getInt("c2");
                }//
                catch (Exception e) {
                    currentEmployee.deleted = 0;
                }
                try {
                    currentEmployee.name = StringUtil.instance.trimOrEmpty(jsonobject.getString("c3"));
                }//
                catch (Exception e) {
                    currentEmployee.name = "";
                }
                try {
                    currentEmployee.shortName = StringUtil.instance.trimOrEmpty(jsonobject.getString("c4"));
                }//
                catch (Exception e) {
                    currentEmployee.shortName = "";
                }
                try {
                    currentEmployee.column5 = StringUtil.instance.trimOrEmpty(jsonobject.getString("c5"));
                }//
                catch (Exception e) {
                    currentEmployee.column5 = "";
                }
                try {
                    currentEmployee.column6 = StringUtil.instance.trimOrEmpty(jsonobject.getString("c6"));
                }//
                catch (Exception e) {
                    currentEmployee.column6 = "";
                }
                try {
                    currentEmployee.column7 = jsonobject.getInt("c7");
                }//
                catch (Exception e) {
                    currentEmployee.column7 = 0;
                }

                if (currentEmployee.id >= 1 && currentEmployee.deleted <= 0)
                    v7rtList.add(currentEmployee);
            }
            return true;
        } catch (JSONException e) {
            // malformed data: report failure
        }
        return false;
    }

    /**
     * Only the flags are cleared; the lists keep their rows until the next load clears them. The
     * dirty flag is reset here too.
     */
    public final void resetLoadedFlags() {
        doctypesLoaded = false;
        c2typesLoaded = false;
        stcarsLoaded = false;
        carsLoaded = false;
        accountsLoaded = false;
        employeesLoaded = false;
        dirty = false;
        groupGsLoaded = false;
        payTypesLoaded = false;
        unitsLoaded = false;
        countriesLoaded = false;
        regionsLoaded = false;
        pTypesLoaded = false;
        ptaxLoaded = false;
        pVatLoaded = false;
        splitPLoaded = false;
        defCurrLoaded = false;
        nmLoaded = false;
        yesNoLoaded = false;
        pzvatLoaded = false;
        statusLoaded = false;
        labelsLoaded = false;
        customersLoaded = false;
        productsLoaded = false;
        langsLoaded = false;
        importsLoaded = false;
        // Both spellings of this flag exist as separate fields, so both must be cleared.
        reg2CountriesLoaded = false;
        reg2countriesLoaded = false;
        proformaLoaded = false;
        seriesLoaded = false;
        myAccountsLoaded = false;
        exFieldsLoaded = false;
        gtuLoaded = false;
        v7rtLoaded = false;
    }

    public final boolean loadPrintTypes() {
        printList.clear();
        PrintType item = new PrintType();
        // The fixed ids 1 and 2 pair with the codes "INV" and "DUP". Changing them changes which
        // entry an id refers to.
        item.id = 1;
        item.code = "INV";
        // Unlike the resource loaders, this one does not check context for null. It sets no loaded
        // flag.
        item.title = context.getResources().getString(R.string.dict_title_print_inv);
        printList.add(item);
        item = new PrintType();
        item.id = 2;
        item.code = "DUP";
        item.title = context.getResources().getString(R.string.dict_title_print_dup);
        printList.add(item);
        return true;
    }

    public int getDefaultPayType() {
        // This reads the first entry of langs. It returns 0 when the list is empty.
        return langs.size() > 0 ? langs.get(0).id : 0;
    }

    public void loadTaxEntries() {
        // With no context nothing happens: pTax keeps its old contents and ptaxLoaded is not set.
        if (context != null) {
            String[] taxEntries = context.getResources().getStringArray(R.array.ptax_array);
            pTax.clear();
            for (int i = 0; i < taxEntries.length; i++) {
                currentSaveRow = new SaveRow();
                // Ids are zero-based resource positions. The first entry has id 0, unlike the
                // JSON-loaded lists, which drop ids below 1.
                currentSaveRow.id = i + 0;
                currentSaveRow.deleted = 0;
                currentSaveRow.name = StringUtil.instance.trimOrEmpty(taxEntries[i]);
                pTax.add(currentSaveRow);
            }
            ptaxLoaded = true;
        }
    }

    public int getDefaultSplit() {
        // This gives the first payTypes entry whose deleted is exactly 0. It returns 0 when there
        // is none, so callers cannot tell "none" from a real id 0.
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).deleted == 0)
                return payTypes.get(i).id;
        }
        return 0;
    }

    public void loadProductTypes() {
        // With no context, pTypes and pTypesLoaded are left unchanged.
        if (context != null) {
            String[] ptypesValues = context.getResources().getStringArray(R.array.ptypes_array);
            pTypes.clear();
            for (int i = 0; i < ptypesValues.length; i++) {
                currentNameRow = new AppState2();
                currentNameRow.id = i + 0;
                currentNameRow.deleted = 0;
                currentNameRow.name = StringUtil.instance.trimOrEmpty(ptypesValues[i]);
                pTypes.add(currentNameRow);
            }
            pTypesLoaded = true;
        }
    }

    /**
     * This returns 0 both for an unknown id and for a stored value of 0.
     */
    public int getSplitValue(int id) {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).id == id)
                return payTypes.get(i).value;
        }
        return 0;
    }

    public boolean loadFromJson(String jsonstring) {
        // This delegates directly to loadReg2Countries with the same JSON.
        return this.loadReg2Countries(jsonstring);
    }

    public enum DictionaryKind {
        all_,
        doctypes_,
        c2types_,
        stcars_,
        taxrates_,
        accounts_,
        employees_,
        groupcu_,
        groupgs_,
        paytypes_,
        units_,
        countries_,
        regions_,
        ptypes_,
        ptax_,
        pvat_,
        split_p_,
        defcurr_,
        nm_,
        yn_,
        pzvat_,
        status_,
        labels_,
        customers_,
        products_,
        langs_,
        imports_,
        reg2countries_,
        xfpages_,
        proforma_,
        series_,
        myaccounts_,
        print_,
        deflang_,
        exfields_,
        gtu_,
        v7rt_,
        server_;

        /**
         * This builds a new array on each call, so callers may modify it. It must list every
         * constant in declaration order whenever the enum changes.
         */
        public static DictionaryKind[] copyValues() {
            return new DictionaryKind[]{
                    all_, doctypes_, c2types_, stcars_, taxrates_, accounts_, employees_, groupcu_, groupgs_,
                    paytypes_, units_, countries_, regions_, ptypes_, ptax_, pvat_, split_p_, defcurr_, nm_, yn_,
                    pzvat_, status_, labels_, customers_, products_, langs_, imports_, reg2countries_, xfpages_,
                    proforma_, series_, myaccounts_, print_, deflang_, exfields_, gtu_, v7rt_, server_
            };
        }
    }
}
