package com.dradavex.pl;

import android.content.Context;

import java.util.ArrayList;
import unnamed.CurrencyRow;
import unnamed.NameItem;
import unnamed.YesNoRow;
import unnamed.PzVatRow;
import unnamed.StatusRow;
import unnamed.GyItem;
import unnamed.Customer;
import unnamed.ListItem;
import unnamed.Product;
import unnamed.SharedState;
import unnamed.LangItem;
import unnamed.KyItem;
import unnamed.ProformaRow;
import unnamed.CellRow;
import unnamed.SeriesRow;
import unnamed.NxRow;
import unnamed.NameHolder;
import unnamed.BankAccount;
import unnamed.ItemHolder;
import unnamed.Seller;
import unnamed.GtuRow;
import unnamed.SessionState;
import unnamed.GroupRow;
import unnamed.ItemGroupGoods;
import unnamed.ServerRow;
import unnamed.CountryRow;
import unnamed.AppState;
import unnamed.Unit;
import unnamed.SharedState2;
import unnamed.SharedRecord;
import unnamed.LanguageRow;
import unnamed.AppState2;
import unnamed.SaveRow;
import unnamed.AppState3;
import unnamed.PrintProfile;
import unnamed.XfPageRow;
import unnamed.SharedState3;
import unnamed.ResponseHandler;
import unnamed.FormatUtils;

// Holds the loaded dictionary rows, the matching loaded-state flags, and the lookups
// that map a dictionary entry to its id, name, rate or label.
public class DictionaryLoader implements ResponseHandler {
    /**
     * All lookups below scan these lists in order, taking time linear in their size. Where entries
     * repeat, the first matching entry decides the result.
     */
    public ArrayList<CellRow> doctypes = new ArrayList<>();
    public ArrayList<NxRow> taxRates = new ArrayList<>();
    public ArrayList<BankAccount> accounts = new ArrayList<>();
    public ArrayList<Seller> employees = new ArrayList<>();
    public ArrayList<SessionState> groupCu = new ArrayList<>();
    public ArrayList<ItemGroupGoods> groupGs = new ArrayList<>();
    public ArrayList<CountryRow> payTypes = new ArrayList<>();
    public ArrayList<Unit> units = new ArrayList<>();
    public ArrayList<SharedState2> countries = new ArrayList<>();
    public ArrayList<LanguageRow> regions = new ArrayList<>();
    public ArrayList<AppState2> pTypes = new ArrayList<>();
    public ArrayList<SaveRow> pTax = new ArrayList<>();
    public ArrayList<AppState3> pVat = new ArrayList<>();
    public ArrayList<SharedState3> splitPayments = new ArrayList<>();
    public ArrayList<CurrencyRow> currencies = new ArrayList<>();
    public ArrayList<NameItem> nmList = new ArrayList<>();
    public ArrayList<YesNoRow> yesNoList = new ArrayList<>();
    public ArrayList<PzVatRow> pzvatList = new ArrayList<>();
    public ArrayList<StatusRow> statusList = new ArrayList<>();
    public ArrayList<GyItem> labels = new ArrayList<>();
    public ArrayList<ListItem> c2types = new ArrayList<>();
    public ArrayList<SharedState> stCars = new ArrayList<>();
    public ArrayList<LangItem> langs = new ArrayList<>();
    public ArrayList<KyItem> imports = new ArrayList<>();
    public ArrayList<ProformaRow> proformas = new ArrayList<>();
    public ArrayList<SeriesRow> series = new ArrayList<>();
    public ArrayList<NameHolder> myAccounts = new ArrayList<>();
    public ArrayList<ItemHolder> exFields = new ArrayList<>();
    public ArrayList<GtuRow> gtuList = new ArrayList<>();
    public ArrayList<GroupRow> v7rtList = new ArrayList<>();
    public ArrayList<AppState> reg2Countries = new ArrayList<>();
    public ArrayList<PrintProfile> printList = new ArrayList<>();
    public ArrayList<SharedRecord> deflangList = new ArrayList<>();
    public ArrayList<XfPageRow> xfPages = new ArrayList<>();
    public ArrayList<ServerRow> serverList = new ArrayList<>();
    public ArrayList<Customer> customers = new ArrayList<>();
    public ArrayList<Product> products = new ArrayList<>();
    /**
     * Working row reused by loadYesNoOptions while it fills yesNoList.
     */
    public YesNoRow currentEntry;
    public SharedState2 currentCountry = new SharedState2();
    public LanguageRow currentRegion = new LanguageRow();
    public AppState2 currentPType = new AppState2();
    public SaveRow currentPTax = new SaveRow();
    public AppState3 currentPVat = new AppState3();
    public SharedState3 currentSplitP = new SharedState3();
    public int loadState = 0;
    public Context context;
    /**
     * One flag per dictionary, read by isLoaded. In this class only loadYesNoOptions sets one,
     * yesNoLoaded.
     */
    public boolean doctypesLoaded = false;
    public boolean c2typesLoaded = false;
    public boolean stcarsLoaded = false;
    public boolean taxRatesLoaded = false;
    public boolean accountsLoaded = false;
    public boolean employeesLoaded = false;
    public boolean groupCuLoaded = false;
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
    public boolean xfPagesLoaded = false;
    public boolean proformaLoaded = false;
    public boolean seriesLoaded = false;
    public boolean myAccountsLoaded = false;
    public boolean exFieldsLoaded = false;
    public boolean gtuLoaded = false;
    public boolean v7rtLoaded = false;

    public void loadYesNoOptions() {
        String[] yn;

        // Without a context nothing is loaded, and yesNoLoaded keeps its previous value.
        if (context != null) {
            yn = context.getResources().getStringArray(R.array.yn_array);
            // The list is cleared first, so calling this again replaces the options instead of
            // appending a second copy.
            yesNoList.clear();

            // Each option's id is its position in the resource array, starting at 0. The first
            // entry has id 0, the same value findId returns when nothing matches.
            for (int i = 0; i < yn.length; i++) {
                // currentEntry is reassigned for every option and is left pointing at the last one
                // added.
                currentEntry = new YesNoRow();
                currentEntry.id = i + 0;
                currentEntry.groupId = 0;
                currentEntry.name = FormatUtils.INSTANCE.trimOrEmpty(yn[i]);
                yesNoList.add(currentEntry);
            }

            // Set only after the whole array has been copied.
            yesNoLoaded = true;
        }
    }

    /**
     * Only labels_ is handled and gives the label's color. Any other kind, or an id not found,
     * returns 0, which cannot be told apart from a stored color of 0.
     */
    public int getLabelValue(DictionaryKind type, int id) {
        switch (type) {
            case labels_:
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).id == id) {
                        return labels.get(i).color;
                    }
                }

                break;
        }

        return 0;
    }

    /**
     * Returns the trimmed name of the account with the given id, or null when no account has that
     * id.
     */
    public String getMyAccountName(int id) {
        for (int i = 0; i < myAccounts.size(); i++) {
            if (myAccounts.get(i).id == id) {
                return FormatUtils.INSTANCE.trimOrEmpty(myAccounts.get(i).name);
            }
        }

        return null;
    }

    /**
     * Returns a clone of the matching product rather than the list entry itself. Ids below 1 never
     * match, and a missing id gives null.
     */
    public Product getProduct(int id) {
        int entries = products.size();

        for (int i = 0; i < entries; i++) {
            // The id test does not depend on i, so for id < 1 every iteration is skipped and the
            // loop ends with null.
            if (id < 1) {
                continue;
            }
            if (products.get(i).id == id) {
                return (Product) products.get(i).clone();
            }
        }

        return null;
    }

    /**
     * Uses 0 as the not-found result, so callers cannot tell a miss from an entry whose id is 0.
     */
    public int findId(DictionaryKind type, String name) {
        return findIdByName(type, name, 0);
    }

    /**
     * Returns the value of the entry with the given id. Ids below 1, and ids not in the list, give
     * 0, so 0 cannot tell a missing entry from a stored zero.
     */
    public int getPzvatValue(int id) {
        int entries = pzvatList.size();

        for (int i = 0; i < entries; i++) {
            if (id < 1) {
                continue;
            }
            if (pzvatList.get(i).id == id) {
                return pzvatList.get(i).value;
            }
        }

        return 0;
    }

    /**
     * Maps a display text back to an id for one dictionary kind. The search name and each entry's
     * text are both passed through trimOrEmpty, so surrounding spaces never decide a match. The
     * first matching entry wins when texts repeat. An unhandled kind, such as defcurr_ or one with
     * no case here, falls through to defaultValue.
     */
    public int findIdByName(DictionaryKind type, String name, int defaultValue) {
        name = FormatUtils.INSTANCE.trimOrEmpty(name);

        switch (type) {
            case doctypes_:
                for (int i = 0; i < doctypes.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(doctypes.get(i).name).equals(name)) {
                        return doctypes.get(i).id;
                    }
                }

                break;

            case taxrates_:
                for (int i = 0; i < taxRates.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(taxRates.get(i).name).equals(name)) {
                        return taxRates.get(i).id;
                    }
                }

                break;

            case accounts_:
                for (int i = 0; i < accounts.size(); i++) {
                    // The two parts are joined before trimming, so only the outer spaces are
                    // removed. The search text must use exactly one space between bank name and
                    // account number. Java string concatenation writes a null part as the text
                    // "null".
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(accounts.get(i).bankName + " " + accounts.get(i).accountNumber);

                    if (fullName.equals(name)) {
                        return accounts.get(i).id;
                    }
                }

                break;

            case employees_:
                for (int i = 0; i < employees.size(); i++) {
                    // Employees are matched as "lastName firstName", surname first.
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(employees.get(i).lastName + " " + employees.get(i).firstName);

                    if (fullName.equals(name)) {
                        return employees.get(i).id;
                    }
                }

                break;

            case groupcu_:
                for (int i = 0; i < groupCu.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(groupCu.get(i).name).equals(name)) {
                        return groupCu.get(i).id;
                    }
                }

                break;

            case groupgs_:
                for (int i = 0; i < groupGs.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(groupGs.get(i).name).equals(name)) {
                        return groupGs.get(i).id;
                    }
                }

                break;

            case paytypes_:
                for (int i = 0; i < payTypes.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(payTypes.get(i).name).equals(name)) {
                        return payTypes.get(i).id;
                    }
                }

                break;

            case units_:
                for (int i = 0; i < units.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(units.get(i).name).equals(name)) {
                        return units.get(i).id;
                    }
                }

                break;

            case countries_:
                for (int i = 0; i < countries.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(countries.get(i).name).equals(name)) {
                        return countries.get(i).id;
                    }
                }

                break;

            case regions_:
                for (int i = 0; i < regions.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(regions.get(i).name).equals(name)) {
                        return regions.get(i).id;
                    }
                }

                break;

            case ptypes_:
                for (int i = 0; i < pTypes.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(pTypes.get(i).name).equals(name)) {
                        return pTypes.get(i).id;
                    }
                }

                break;

            case ptax_:
                for (int i = 0; i < pTax.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(pTax.get(i).name).equals(name)) {
                        return pTax.get(i).id;
                    }
                }

                break;

            case pvat_:
                for (int i = 0; i < pVat.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(pVat.get(i).name).equals(name)) {
                        return pVat.get(i).id;
                    }
                }

                break;

            case split_p_:
                for (int i = 0; i < splitPayments.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(splitPayments.get(i).name).equals(name)) {
                        return splitPayments.get(i).id;
                    }
                }

                break;

            case nm_:
                for (int i = 0; i < nmList.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(nmList.get(i).name).equals(name)) {
                        return nmList.get(i).id;
                    }
                }

                break;

            case yn_:
                for (int i = 0; i < yesNoList.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(yesNoList.get(i).name).equals(name)) {
                        return yesNoList.get(i).id;
                    }
                }

                break;

            case pzvat_:
                for (int i = 0; i < pzvatList.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(pzvatList.get(i).name).equals(name)) {
                        return pzvatList.get(i).id;
                    }
                }

                break;

            case c2types_:
                for (int i = 0; i < c2types.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(c2types.get(i).name).equals(name)) {
                        return c2types.get(i).id;
                    }
                }

                break;

            case status_:
                for (int i = 0; i < statusList.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(statusList.get(i).name).equals(name)) {
                        return statusList.get(i).id;
                    }
                }

                break;

            case labels_:
                for (int i = 0; i < labels.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(labels.get(i).name).equals(name)) {
                        return labels.get(i).id;
                    }
                }

                break;

            case stcars_:
                // A car is shown as "registration / brand", or by whichever part is present.
                for (int i = 0; i < stCars.size(); i++) {
                    String regNumber = FormatUtils.INSTANCE.trimOrEmpty(stCars.get(i).regNumber);
                    String carBrand = FormatUtils.INSTANCE.trimOrEmpty(stCars.get(i).carBrand);
                    String fullName;

                    // A car with neither part yields an empty text, so a search name that trims to
                    // empty matches the first such car.
                    if ((regNumber.length() >= 1) && (carBrand.length() >= 1)) {
                        fullName = regNumber + " / " + carBrand;
                    } else if (regNumber.length() >= 1) {
                        fullName = regNumber;
                    } else if (carBrand.length() >= 1) {
                        fullName = carBrand;
                    } else {
                        fullName = "";
                    }

                    if (fullName.equals(name)) {
                        return stCars.get(i).id;
                    }
                }

                break;

            case customers_:
                for (int i = 0; i < customers.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(customers.get(i).name).equals(name)) {
                        return customers.get(i).id;
                    }
                }

                break;

            case products_:
                for (int i = 0; i < products.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(products.get(i).name).equals(name)) {
                        return products.get(i).id;
                    }
                }

                break;

            case langs_:
                for (int i = 0; i < langs.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(langs.get(i).name).equals(name)) {
                        return langs.get(i).id;
                    }
                }

                break;

            case imports_:
                for (int i = 0; i < imports.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(imports.get(i).name).equals(name)) {
                        return imports.get(i).id;
                    }
                }

                break;

            case reg2countries_:
                for (int i = 0; i < reg2Countries.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(reg2Countries.get(i).name).equals(name)) {
                        return reg2Countries.get(i).id;
                    }
                }

                break;

            case xfpages_:
                for (int i = 0; i < xfPages.size(); i++) {
                    if (FormatUtils.INSTANCE.trimOrEmpty(xfPages.get(i).name).equals(name)) {
                        return xfPages.get(i).id;
                    }
                }

                break;

            case proforma_:
                for (int i = 0; i < proformas.size(); i++) {
                    // Unlike cars, the separator is always present. Serial "FP" with code "12"
                    // gives "FP / 12", and empty parts still leave " / " in the text.
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(proformas.get(i).serial) + " / " + FormatUtils.INSTANCE.trimOrEmpty(proformas.get(i).code);

                    if (fullName.equals(name)) {
                        return proformas.get(i).id;
                    }
                }

                break;

            case series_:
                for (int i = 0; i < series.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(series.get(i).name);

                    if (fullName.equals(name)) {
                        return series.get(i).id;
                    }
                }

                break;

            case myaccounts_:
                for (int i = 0; i < myAccounts.size(); i++) {
                    // My accounts are matched on the account field, while getMyAccountName returns
                    // the name field.
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(myAccounts.get(i).account);

                    if (fullName.equals(name)) {
                        return myAccounts.get(i).id;
                    }
                }

                break;

            case exfields_:
                for (int i = 0; i < exFields.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(exFields.get(i).name);

                    if (fullName.equals(name)) {
                        return exFields.get(i).id;
                    }
                }

                break;

            case gtu_:
                for (int i = 0; i < gtuList.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(gtuList.get(i).name);

                    if (fullName.equals(name)) {
                        return gtuList.get(i).id;
                    }
                }

                break;

            case v7rt_:
                for (int i = 0; i < v7rtList.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(v7rtList.get(i).name);

                    if (fullName.equals(name)) {
                        return v7rtList.get(i).id;
                    }
                }

                break;

            case print_:
                for (int i = 0; i < printList.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(printList.get(i).profileName);

                    if (fullName.equals(name)) {
                        return printList.get(i).id;
                    }
                }

                break;

            case deflang_:
                for (int i = 0; i < deflangList.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(deflangList.get(i).name);

                    if (fullName.equals(name)) {
                        return deflangList.get(i).id;
                    }
                }

                break;

            case server_:
                for (int i = 0; i < serverList.size(); i++) {
                    String fullName = FormatUtils.INSTANCE.trimOrEmpty(serverList.get(i).name);

                    if (fullName.equals(name)) {
                        return serverList.get(i).id;
                    }
                }

                break;
        }

        return defaultValue;
    }

    /**
     * The text returned per kind is often a different field from the one findIdByName matches on:
     * symbol, code, taxId, description, caption and so on. Feeding this result back into
     * findIdByName does not in general give the id back. Kinds without a case, and ids not
     * present, return null.
     */
    public String getNameById(DictionaryKind type, int id) {
        switch (type) {
            case doctypes_:
                for (int i = 0; i < doctypes.size(); i++) {
                    if (doctypes.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(doctypes.get(i).symbol);
                    }
                }

                break;

            case taxrates_:
                for (int i = 0; i < taxRates.size(); i++) {
                    if (taxRates.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(taxRates.get(i).symbol);
                    }
                }

                break;

            case units_:
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(units.get(i).symbol);
                    }
                }

                break;

            case regions_:
                for (int i = 0; i < regions.size(); i++) {
                    if (regions.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(regions.get(i).code);
                    }
                }

                break;

            // defcurr_ is answered from currencies, and it has no matching case in findIdByName.
            case defcurr_:
                for (int i = 0; i < currencies.size(); i++) {
                    if (currencies.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(currencies.get(i).name);
                    }
                }

                break;

            case c2types_:
                for (int i = 0; i < c2types.size(); i++) {
                    if (c2types.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(c2types.get(i).symbol);
                    }
                }

                break;

            // Only the brand is returned, not the "registration / brand" text that findIdByName
            // matches.
            case stcars_:
                for (int i = 0; i < stCars.size(); i++) {
                    if (stCars.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(stCars.get(i).carBrand);
                    }
                }

                break;

            // For customers the tax id is returned, not the name that findIdByName matches on.
            case customers_:
                for (int i = 0; i < customers.size(); i++) {
                    if (customers.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(customers.get(i).taxId);
                    }
                }

                break;

            case products_:
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(products.get(i).description);
                    }
                }

                break;

            case imports_:
                for (int i = 0; i < imports.size(); i++) {
                    if (imports.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(imports.get(i).importType);
                    }
                }

                break;

            case reg2countries_:
                for (int i = 0; i < reg2Countries.size(); i++) {
                    if (reg2Countries.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(reg2Countries.get(i).countryCode);
                    }
                }

                break;

            case langs_:
                for (int i = 0; i < langs.size(); i++) {
                    if (langs.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(langs.get(i).code);
                    }
                }

                break;

            case proforma_:
                for (int i = 0; i < proformas.size(); i++) {
                    if (proformas.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(proformas.get(i).serial);
                    }
                }

                break;

            case series_:
                for (int i = 0; i < series.size(); i++) {
                    if (series.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(series.get(i).code);
                    }
                }

                break;

            case exfields_:
                for (int i = 0; i < exFields.size(); i++) {
                    if (exFields.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(exFields.get(i).caption);
                    }
                }

                break;

            case gtu_:
                for (int i = 0; i < gtuList.size(); i++) {
                    if (gtuList.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(gtuList.get(i).code);
                    }
                }

                break;

            case v7rt_:
                for (int i = 0; i < v7rtList.size(); i++) {
                    if (v7rtList.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(v7rtList.get(i).code);
                    }
                }

                break;

            case print_:
                for (int i = 0; i < printList.size(); i++) {
                    if (printList.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(printList.get(i).companyName);
                    }
                }

                break;

            case deflang_:
                for (int i = 0; i < deflangList.size(); i++) {
                    if (deflangList.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(deflangList.get(i).country);
                    }
                }

                break;

            case server_:
                for (int i = 0; i < serverList.size(); i++) {
                    if (serverList.get(i).id == id) {
                        return FormatUtils.INSTANCE.trimOrEmpty(serverList.get(i).code);
                    }
                }

                break;
        }

        return null;
    }

    /**
     * Converts a net amount to gross using the rate of the tax rate with the given id, read as a
     * fraction. With amount 100 and rate 0.23 the result is 123.0. With an unknown id the rate
     * stays 0, so the amount comes back unchanged apart from rounding.
     */
    public double calcGrossWithTax(double amount, int taxRateId) {
        double v = 0.0;

        for (int i = 0; i < taxRates.size(); i++) {
            if (taxRates.get(i).id == taxRateId) {
                v = taxRates.get(i).rate;
                break;
            }
        }

        // The rate is clamped to the range 0..1 before it is applied.
        if (v <= 0.0) v = 0.0;
        // A rate above 1 is capped, so a stored rate of 1.5 turns 100 into 200, not 250.
        if (v >= 1.0) v = 1.0;

        double taxAmount = amount * (1.0 + v);

        // The gross amount goes through roundTo with 2 places. The tax alone is never returned,
        // despite the variable name.
        return FormatUtils.INSTANCE.roundTo(taxAmount, 2);
    }

    /**
     * Only tax rates and pay types carry a numeric value here. Every other kind, and any unknown
     * id, gives 0.0.
     */
    public double getRateValue(DictionaryKind type, int id) {
        switch (type) {
            case taxrates_:
                for (int i = 0; i < taxRates.size(); i++) {
                    if (taxRates.get(i).id == id) {
                        return taxRates.get(i).rate;
                    }
                }

                break;

            case paytypes_:
                for (int i = 0; i < payTypes.size(); i++) {
                    if (payTypes.get(i).id == id) {
                        return payTypes.get(i).value;
                    }
                }

                break;
        }

        return 0.0;
    }

    /**
     * Reports the loaded flag for a kind. print_, deflang_, server_ and any other kind without a
     * flag always report false, even when their lists hold rows.
     */
    public boolean isLoaded(DictionaryKind type) {
        switch (type) {
            case doctypes_:
                return doctypesLoaded;
            case defcurr_:
                return defCurrLoaded;
            case taxrates_:
                return taxRatesLoaded;
            case accounts_:
                return accountsLoaded;
            case employees_:
                return employeesLoaded;
            case groupcu_:
                return groupCuLoaded;
            case groupgs_:
                return groupGsLoaded;
            case paytypes_:
                return payTypesLoaded;
            case units_:
                return unitsLoaded;
            case countries_:
                return countriesLoaded;
            case regions_:
                return regionsLoaded;
            case ptypes_:
                return pTypesLoaded;
            case ptax_:
                return ptaxLoaded;
            case pvat_:
                return pVatLoaded;
            case split_p_:
                return splitPLoaded;
            case nm_:
                return nmLoaded;
            case yn_:
                return yesNoLoaded;
            case pzvat_:
                return pzvatLoaded;
            case c2types_:
                return c2typesLoaded;
            case stcars_:
                return stcarsLoaded;
            case status_:
                return statusLoaded;
            case labels_:
                return labelsLoaded;
            case customers_:
                return customersLoaded;
            case products_:
                return productsLoaded;
            case langs_:
                return langsLoaded;
            case imports_:
                return importsLoaded;
            case reg2countries_:
                return reg2countriesLoaded;
            case xfpages_:
                return xfPagesLoaded;
            case proforma_:
                return proformaLoaded;
            case series_:
                return seriesLoaded;
            case myaccounts_:
                return myAccountsLoaded;
            case exfields_:
                return exFieldsLoaded;
            case gtu_:
                return gtuLoaded;
            case v7rt_:
                return v7rtLoaded;
            default:
                return false;
        }
    }
}
