package com.dradavex.pl;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AccountState;
import unnamed.AppState;
import unnamed.AppState2;
import unnamed.AppState3;
import unnamed.BankAccount;
import unnamed.CellRow;
import unnamed.CountryRow;
import unnamed.CurrencyRow;
import unnamed.Customer;
import unnamed.FormatUtils;
import unnamed.GroupRow;
import unnamed.GtuRow;
import unnamed.ImportRow;
import unnamed.ItemGroupGoods;
import unnamed.ItemHolder;
import unnamed.LabelRow;
import unnamed.LanguageEntry;
import unnamed.LanguageRow;
import unnamed.ListItem;
import unnamed.NameHolder;
import unnamed.NameItem;
import unnamed.PrintRow;
import unnamed.Product;
import unnamed.ProformaRow;
import unnamed.PzVatRow;
import unnamed.ResponseHandler;
import unnamed.SaveRow;
import unnamed.Seller;
import unnamed.SeriesRow;
import unnamed.ServerRow;
import unnamed.SessionState;
import unnamed.SharedRecord;
import unnamed.SharedState;
import unnamed.SharedState2;
import unnamed.SharedState3;
import unnamed.StatusRow;
import unnamed.TaxRateRow;
import unnamed.Unit;
import unnamed.XfPageRow;
import unnamed.YesNoRow;

/*
 * Holds the dictionary lists of the app: reads their rows from JSON,
 * counts entries per dictionary kind and looks up default ids.
 */
public class DictionaryLoader implements ResponseHandler {

    /**
     * The load methods clear and refill these lists in place rather than assigning new ones, so
     * references taken elsewhere see each reload.
     */
    public ArrayList<CellRow> doctypes = new ArrayList<CellRow>();
    public ArrayList<TaxRateRow> taxRates = new ArrayList<TaxRateRow>();
    public ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();
    public ArrayList<Seller> employees = new ArrayList<Seller>();
    public ArrayList<SessionState> groupCu = new ArrayList<SessionState>();
    public ArrayList<ItemGroupGoods> groupGs = new ArrayList<ItemGroupGoods>();
    public ArrayList<CountryRow> payTypes = new ArrayList<CountryRow>();
    public ArrayList<Unit> units = new ArrayList<Unit>();
    public ArrayList<SharedState2> countries = new ArrayList<SharedState2>();
    public ArrayList<LanguageRow> regions = new ArrayList<LanguageRow>();
    public ArrayList<AppState2> pTypes = new ArrayList<AppState2>();
    public ArrayList<SaveRow> pTax = new ArrayList<SaveRow>();
    public ArrayList<AppState3> pVat = new ArrayList<AppState3>();
    public ArrayList<SharedState3> splitPayments = new ArrayList<SharedState3>();
    public ArrayList<CurrencyRow> defCurrencies = new ArrayList<CurrencyRow>();
    public ArrayList<NameItem> nmList = new ArrayList<NameItem>();
    public ArrayList<YesNoRow> countries2 = new ArrayList<YesNoRow>();
    public ArrayList<PzVatRow> pzvatList = new ArrayList<PzVatRow>();
    public ArrayList<StatusRow> statusList = new ArrayList<StatusRow>();
    public ArrayList<LabelRow> labels = new ArrayList<LabelRow>();
    public ArrayList<ListItem> c2types = new ArrayList<ListItem>();
    public ArrayList<SharedState> stCars = new ArrayList<SharedState>();
    public ArrayList<LanguageEntry> langs = new ArrayList<LanguageEntry>();

    public ArrayList<ImportRow> imports = new ArrayList<ImportRow>();
    public ArrayList<ProformaRow> proformas = new ArrayList<ProformaRow>();
    public ArrayList<SeriesRow> series = new ArrayList<SeriesRow>();
    public ArrayList<NameHolder> myAccounts = new ArrayList<NameHolder>();
    public ArrayList<ItemHolder> exFields = new ArrayList<ItemHolder>();
    public ArrayList<GtuRow> gtuList = new ArrayList<GtuRow>();

    public ArrayList<GroupRow> v7rtList = new ArrayList<GroupRow>();
    public ArrayList<AppState> reg2Countries = new ArrayList<AppState>();
    public ArrayList<PrintRow> printList = new ArrayList<PrintRow>();
    public ArrayList<SharedRecord> deflangList = new ArrayList<SharedRecord>();
    public ArrayList<XfPageRow> xfPages = new ArrayList<XfPageRow>();
    public ArrayList<ServerRow> serverList = new ArrayList<ServerRow>();
    public ArrayList<Customer> customers = new ArrayList<Customer>();
    public ArrayList<Product> products = new ArrayList<Product>();

    /**
     * Each load method builds its rows in the matching current* field. Afterwards the field refers
     * to the last row read, which may be a row that was skipped for its id or state.
     */
    public PzVatRow currentPzVat;
    public SharedState currentCarStRow;
    public LanguageRow currentRegionRow;
    public ProformaRow currentProforma;
    public SeriesRow currentSeries;
    public NameHolder currentMyAccount;
    public ItemHolder currentExField;
    public GtuRow currentGtu;
    public GroupRow currentV7rt;
    public AppState currentReg2Country;

    public Context context;

    public LabelRow currentLabelRow = new LabelRow();
    public boolean ready = false;
    public boolean busy = false;
    public boolean modified = false;
    public int counter = 0;



    /**
     * Reads {"rows":[...]}, where each row is an object with columns c1 to c7. A missing or
     * mistyped column falls back to 0 or "", and rows with an id below 1 are skipped. Returns
     * false if the text or the "rows" key cannot be read, or if an element is not an object. In
     * that last case the list was already cleared and holds only the rows read before the bad
     * element.
     */
    public final boolean loadProformas(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            // The list is cleared only after "rows" was read, so unparsable text leaves the
            // previous list as it was.
            proformas.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentProforma = new ProformaRow();

                try {
                    currentProforma.id = item.getInt("c1");
                } catch (Exception e) {
                    currentProforma.id = 0;
                }

                try {
                    currentProforma.name = FormatUtils.instance.trimOrEmpty(item.getString("c2"));
                } catch (Exception e) {
                    currentProforma.name = "";
                }

                try {
                    currentProforma.code = FormatUtils.instance.trimOrEmpty(item.getString("c3"));
                } catch (Exception e) {
                    currentProforma.code = "";
                }

                try {
                    currentProforma.text = FormatUtils.instance.trimOrEmpty(item.getString("c4"));
                } catch (Exception e) {
                    currentProforma.text = "";
                }

                try {
                    currentProforma.value = item.getInt("c5");
                } catch (Exception e) {
                    currentProforma.value = 0;
                }

                try {
                    currentProforma.note = FormatUtils.instance.trimOrEmpty(item.getString("c6"));
                } catch (Exception e) {
                    currentProforma.note = "";
                }

                try {
                    currentProforma.extra = FormatUtils.instance.trimOrEmpty(item.getString("c7"));
                } catch (Exception e) {
                    currentProforma.extra = "";
                }

                if (currentProforma.id >= 1) proformas.add(currentProforma);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }

    /**
     * Returns the number of rows loaded for the given kind, or 0 for a kind that has no list here.
     */
    public int countRows(DictionaryKind kind) {
        ArrayList list;

        switch (kind) {
            case accounts_:
                list = accounts;
                break;
            case groupcu_:
                list = groupCu;
                break;
            case groupgs_:
                list = groupGs;
                break;
            case paytypes_:
                list = payTypes;
                break;
            case units_:
                list = units;
                break;
            case stcars_:
                list = stCars;
                break;
            case employees_:
                list = employees;
                break;
            case customers_:
                list = customers;
                break;
            case products_:
                list = products;
                break;
            case proforma_:
                list = proformas;
                break;
            case series_:
                list = series;
                break;
            case myaccounts_:
                list = myAccounts;
                break;

            case exfields_:
                list = exFields;
                break;
            case xfpages_:
                list = xfPages;
                break;
            case taxrates_:
                list = taxRates;
                break;
            case doctypes_:
                list = doctypes;
                break;
            case c2types_:
                list = c2types;
                break;
            case countries_:
                list = countries;
                break;
            case regions_:
                list = regions;
                break;
            case ptypes_:
                list = pTypes;
                break;
            case ptax_:
                list = pTax;
                break;
            case pvat_:
                list = pVat;
                break;

            case split_p_:
                list = splitPayments;
                break;
            case pzvat_:
                list = pzvatList;
                break;
            case nm_:
                list = nmList;
                break;
            case yn_:
                list = countries2;
                break;
            case status_:
                list = statusList;
                break;
            case labels_:
                list = labels;
                break;
            case defcurr_:
                list = defCurrencies;
                break;

            case imports_:
                list = imports;
                break;

            case langs_:
                list = langs;
                break;
            case reg2countries_:
                list = reg2Countries;
                break;
            case v7rt_:
                list = v7rtList;
                break;
            case server_:
                list = serverList;
                break;
            case print_:
                list = printList;
                break;
            case deflang_:
                list = deflangList;
                break;
            case gtu_:
                list = gtuList;
                break;

            default:
                return 0;
        }

        return list.size();
    }



    /**
     * Uses the same row format and failure rules as loadProformas, with columns c1 to c5 and an
     * extra state filter.
     */
    public final boolean loadPzVats(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            pzvatList.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentPzVat = new PzVatRow();

                try {
                    currentPzVat.id = item.getInt("c1");
                } catch (Exception e) {
                    currentPzVat.id = 0;
                }

                try {
                    currentPzVat.state = item.getInt("c2");
                } catch (Exception e) {
                    currentPzVat.state = 0;
                }

                try {
                    currentPzVat.name = FormatUtils.instance.trimOrEmpty(item.getString("c3"));
                } catch (Exception e) {
                    currentPzVat.name = "";
                }

                try {
                    currentPzVat.code = FormatUtils.instance.trimOrEmpty(item.getString("c4"));
                } catch (Exception e) {
                    currentPzVat.code = "";
                }

                try {
                    currentPzVat.value = item.getInt("c5");
                } catch (Exception e) {
                    currentPzVat.value = 0;
                }


                // Only rows with a positive id and a state of 0 or below are kept.
                if (currentPzVat.id >= 1)
                    if (currentPzVat.state <= 0) pzvatList.add(currentPzVat);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }

    /**
     * Matches a tax number against customers, ignoring hyphens and spaces on both sides. For
     * example, "123-456 78 90" and "1234567890" both reduce to "1234567890". Returns the id of the
     * first customer that matches, or 0. nip and every customer's nip must be non-null.
     */
    public int findCustomerId(String nip) {
        String nip2 = nip.replace("-", "");
        nip2 = nip2.replace(Character.toString((char) 32), "");
        nip2 = FormatUtils.instance.trimOrEmpty(nip2);

        // Input with fewer than three characters after normalising never matches. This stops an
        // empty or near-empty number from hitting customers whose number is blank.
        if (nip2.length() < 3) return 0;

        String nip3;
        int len = customers.size();

        for (int i=0; i<len; i++) {
            nip3 = customers.get(i).nip.replace("-", "");
            nip3 = nip3.replace(Character.toString((char) 32), "");
            nip3 = FormatUtils.instance.trimOrEmpty(nip3);

            if (nip2.equals(nip3)) return customers.get(i).id;
        }

        return 0;
    }

    /**
     * Accepts either {"rows":[...]} or an object whose "reg2countries" value holds that same form.
     * Returns false only when the text is not a JSON object or neither form yields a readable rows
     * array.
     */
    public final boolean loadReg2Countries(String text) {
        JSONArray data;
        JSONObject json;

        try {
            json = new JSONObject(text);
        } catch (JSONException e1) {
            return false;
        }

        // The first attempt reads rows at the top level. Any JSONException here, including a
        // missing "rows" key or an element that is not an object, falls through to the nested form
        // instead of returning.
        try {
            data = json.getJSONArray("rows");
            reg2Countries.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentReg2Country = new AppState();

                try {
                    currentReg2Country.id = item.getInt("c1");
                } catch (Exception e) {
                    currentReg2Country.id = 0;
                }

                try {
                    currentReg2Country.name = FormatUtils.instance.trimOrEmpty(item.getString("c2"));
                } catch (Exception e) {
                    currentReg2Country.name = "";
                }

                try {
                    currentReg2Country.code = FormatUtils.instance.trimOrEmpty(item.getString("c3"));
                } catch (Exception e) {
                    currentReg2Country.code = "";
                }

                if (currentReg2Country.id >= 1) reg2Countries.add(currentReg2Country);
            }

            return true;
        } catch (JSONException e2) {
            // no usable top-level rows: read the rows nested under "reg2countries" instead
        }

        String nested;
        try {
            nested = FormatUtils.instance.trimOrEmpty(json.getString("reg2countries"));
        } catch (Exception e) {
            nested = "";
        }

        // The value under "reg2countries" is parsed again as JSON text that must hold its own
        // "rows" array. An absent or empty value makes that parse throw, and the method then
        // returns false.
        try {
            data = new JSONObject(nested).getJSONArray("rows");
            // The list is cleared again because the first pass may have added rows before it
            // failed on a later element.
            reg2Countries.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentReg2Country = new AppState();

                try {
                    currentReg2Country.id = item.getInt("c1");
                } catch (Exception e) {
                    currentReg2Country.id = 0;
                }

                try {
                    currentReg2Country.name = FormatUtils.instance.trimOrEmpty(item.getString("c2"));
                } catch (Exception e) {
                    currentReg2Country.name = "";
                }

                try {
                    currentReg2Country.code = FormatUtils.instance.trimOrEmpty(item.getString("c3"));
                } catch (Exception e) {
                    currentReg2Country.code = "";
                }

                if (currentReg2Country.id >= 1) reg2Countries.add(currentReg2Country);
            }

            return true;
        } catch (JSONException e3) {
            return false;
        }
    }

    /**
     * Takes the first employee whose defaultValue is 0. A configured employee id of 1 or more
     * overrides it. Returns 0 when neither applies.
     */
    public int getDefaultEmployeeId() {
        int res = 0;
        int len = employees.size();

        for (int i=0; i<len;i++) {
            if (employees.get(i).defaultValue == 0) {
                res = employees.get(i).id;
                break;
            }
        }

        // a configured employee takes precedence over the default one
        int uId = AppController.appConfig.getEmployeeId();
        if (uId >= 1) return uId; else return res;
    }




    /**
     * Uses the same row format and failure rules as loadProformas, with columns c1 to c4 and an
     * extra state filter.
     */
    public final boolean loadRegions2(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            regions.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentRegionRow = new LanguageRow();

                try {
                    currentRegionRow.id = item.getInt("c1");
                } catch (Exception e) {
                    currentRegionRow.id = 0;
                }

                try {
                    currentRegionRow.state = item.getInt("c2");
                } catch (Exception e) {
                    currentRegionRow.state = 0;
                }

                try {
                    currentRegionRow.name = FormatUtils.instance.trimOrEmpty(item.getString("c3"));
                } catch (Exception e) {
                    currentRegionRow.name = "";
                }

                try {
                    currentRegionRow.code = FormatUtils.instance.trimOrEmpty(item.getString("c4"));
                } catch (Exception e) {
                    currentRegionRow.code = "";
                }

                // Only rows with a positive id and a state of 0 or below are kept, the same rule
                // as for pzvat rows.
                if (currentRegionRow.id >= 1)
                    if (currentRegionRow.state <= 0) regions.add(currentRegionRow);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }



    /**
     * groupId is not used, so every group gets the same value.
     */
    public int getDefaultCode(int groupId) {
        int res = AccountState.defaultGroup.defaultValue;
        return res;
    }




    /**
     * Uses the same row format and failure rules as loadProformas, but the result always starts
     * with a built-in default series.
     */
    public final boolean loadSeries2(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            // The list is cleared only after "rows" was found, so a response without it leaves the
            // previous series untouched.
            series.clear();
            // the default series always comes first
            currentSeries = new SeriesRow();
            currentSeries.id = 0;
            currentSeries.state = 0;
            currentSeries.name = context.getResources().getString(R.string.invoice_series_default);
            currentSeries.code = "";
            currentSeries.note = "";
            currentSeries.value = 0;
            series.add(currentSeries);
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentSeries = new SeriesRow();

                try {
                    currentSeries.id = item.getInt("c1");
                } catch (Exception e) {
                    currentSeries.id = 0;
                }

                try {
                    currentSeries.state = item.getInt("c2");
                } catch (Exception e) {
                    currentSeries.state = 0;
                }

                // In series rows c3 holds the code and c4 the name, the reverse of proforma and
                // region rows.
                try {
                    currentSeries.code = FormatUtils.instance.trimOrEmpty(item.getString("c3"));
                } catch (Exception e) {
                    currentSeries.code = "";
                }


                try {
                    currentSeries.name = FormatUtils.instance.trimOrEmpty(item.getString("c4"));
                } catch (Exception e) {
                    currentSeries.name = "";
                }

                try {
                    currentSeries.note = FormatUtils.instance.trimOrEmpty(item.getString("c5"));
                } catch (Exception e) {
                    currentSeries.note = "";
                }

                try {
                    currentSeries.value = item.getInt("c6");
                } catch (Exception e) {
                    currentSeries.value = 0;
                }

                if (currentSeries.id >= 1) series.add(currentSeries);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }


    /**
     * Prefers the unit found under the name "szt.", and otherwise the first unit with state 0. If
     * no unit has state 0, the lookup result is returned unchanged.
     */
    public int getDefaultUnitId() {
        int unitId = findIdByName(DictionaryKind.units_, "szt.");

        if (unitId > 0) return unitId;
        else {
            for (int i=0; i<units.size();i++) {
                if (units.get(i).state == 0) return units.get(i).id;
            }
            return unitId;
        }
    }


    /**
     * Only c1, c5 and c6 are read. No state filter applies here, unlike pzvat, region and series
     * rows.
     */
    public final boolean loadStCars(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            stCars.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentCarStRow = new SharedState();

                try {
                    currentCarStRow.id = item.getInt("c1");
                } catch (Exception e) {
                    currentCarStRow.id = 0;
                }

                try {
                    currentCarStRow.name = FormatUtils.instance.trimOrEmpty(item.getString("c5"));
                } catch (Exception e) {
                    currentCarStRow.name = "";
                }

                try {
                    currentCarStRow.code = FormatUtils.instance.trimOrEmpty(item.getString("c6"));
                } catch (Exception e) {
                    currentCarStRow.code = "";
                }

                if (currentCarStRow.id >= 1) stCars.add(currentCarStRow);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }

}
