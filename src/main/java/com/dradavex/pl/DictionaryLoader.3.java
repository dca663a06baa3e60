package com.dradavex.pl;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import unnamed.CurrencyRow;
import unnamed.NameItem;
import unnamed.YesNoRow;
import unnamed.InvoiceItem2;
import unnamed.PzVatRow;
import unnamed.StatusRow;
import unnamed.LabelItem;
import unnamed.Customer;
import unnamed.ListItem;
import unnamed.Product;
import unnamed.SharedState;
import unnamed.LangItem;
import unnamed.ImportItem;
import unnamed.ProformaRow;
import unnamed.CellRow;
import unnamed.SeriesRow;
import unnamed.TaxRateRow;
import unnamed.NameHolder;
import unnamed.BaseFragment;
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
import unnamed.PrintRow;
import unnamed.SharedState2;
import unnamed.SharedRecord;
import unnamed.LanguageRow;
import unnamed.XfPage;
import unnamed.AppState2;
import unnamed.SaveRow;
import unnamed.AppState3;
import unnamed.ResponseHandler;
import unnamed.SharedState3;
import unnamed.FormatUtils;

public class DictionaryLoader implements ResponseHandler {

    /**
     * Both static references are set to the same object, created once when the class is
     * initialised, so code reading either one sees the same lists.
     */
    public static DictionaryLoader instance = DictionaryLoader.sharedInstance = new DictionaryLoader();

    public CellRow currentDoctype;
    public TaxRateRow currentTaxRate;
    public BankAccount currentAccount;
    public Seller currentEmployee;
    public SessionState currentGroupCu;
    public ItemGroupGoods currentGroupGs;
    /**
     * Each dictionary kind is backed by one of these lists. The lookups below all search them
     * linearly and take the first entry on a duplicate id or name.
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
    public ArrayList<CurrencyRow> currencies = new ArrayList<CurrencyRow>();
    public ArrayList<NameItem> nmList = new ArrayList<NameItem>();
    public ArrayList<YesNoRow> countries2 = new ArrayList<YesNoRow>();
    public ArrayList<PzVatRow> pzvatList = new ArrayList<PzVatRow>();
    public ArrayList<StatusRow> statusList = new ArrayList<StatusRow>();
    public ArrayList<LabelItem> labels = new ArrayList<LabelItem>();
    public ArrayList<ListItem> c2types = new ArrayList<ListItem>();
    public ArrayList<SharedState> stCars = new ArrayList<SharedState>();
    public ArrayList<LangItem> langs = new ArrayList<LangItem>();
    public ArrayList<ImportItem> imports = new ArrayList<ImportItem>();
    public ArrayList<ProformaRow> proformas = new ArrayList<ProformaRow>();
    public ArrayList<SeriesRow> series = new ArrayList<SeriesRow>();
    public ArrayList<NameHolder> myAccounts = new ArrayList<NameHolder>();
    public ArrayList<ItemHolder> exFields = new ArrayList<ItemHolder>();
    public ArrayList<GtuRow> gtuList = new ArrayList<GtuRow>();
    public ArrayList<GroupRow> v7rtList = new ArrayList<GroupRow>();
    public ArrayList<AppState> reg2Countries = new ArrayList<AppState>();
    public ArrayList<PrintRow> printList = new ArrayList<PrintRow>();
    public ArrayList<SharedRecord> deflangList = new ArrayList<SharedRecord>();
    public ArrayList<XfPage> xfPages = new ArrayList<XfPage>();
    public ArrayList<ServerRow> serverList = new ArrayList<ServerRow>();
    public ArrayList<Customer> customers = new ArrayList<Customer>();
    public ArrayList<Product> products = new ArrayList<Product>();
    public SharedState3 splitPaymentEntry = new SharedState3();
    public CurrencyRow currencyHelper = new CurrencyRow();
    public NameItem nameHelper = new NameItem();
    public YesNoRow yesNoHelper = new YesNoRow();
    public PzVatRow pzVatEntry = new PzVatRow();
    public StatusRow statusEntry = new StatusRow();
    public LabelItem emptyUnit = new LabelItem();
    public ListItem c2typeEntry = new ListItem();
    public SharedState stCarEntry = new SharedState();
    public ImportItem importEntry = new ImportItem();
    public boolean dirty = false;
    public int defaultCount = 0;

    /**
     * Returns the id of the i-th entry in the list backing the kind. An i outside the list throws
     * IndexOutOfBoundsException. Any kind without a case returns 0, which cannot be told apart
     * from a real id of 0.
     */
    public int getIdAt(DictionaryKind dictionaryKind, int i) {
        switch (dictionaryKind) {
            case doctypes_:
                return this.doctypes.get(i).id;
            case exfields_:
                return this.exFields.get(i).id;
            case gtu_:
                return this.gtuList.get(i).id;
            case v7rt_:
                return this.v7rtList.get(i).id;
            case myaccounts_:
                return this.myAccounts.get(i).id;
            case xfpages_:
                return this.xfPages.get(i).id;
            case defcurr_:
                return this.currencies.get(i).id;
            case products_:
                return this.products.get(i).id;
            case customers_:
                return this.customers.get(i).id;
            case imports_:
                return this.imports.get(i).id;
            case reg2countries_:
                return this.reg2Countries.get(i).id;
            case proforma_:
                return this.proformas.get(i).id;
            case series_:
                return this.series.get(i).id;
            case langs_:
                return this.langs.get(i).id;
            case pzvat_:
                return this.pzvatList.get(i).id;
            case nm_:
                return this.nmList.get(i).id;
            case deflang_:
                return this.deflangList.get(i).id;
            case print_:
                return this.printList.get(i).id;
            case stcars_:
                return this.stCars.get(i).id;
            case c2types_:
                return this.c2types.get(i).id;
            case paytypes_:
                return this.payTypes.get(i).id;
            case status_:
                return this.statusList.get(i).id;
            case accounts_:
                return this.accounts.get(i).id;
            case pvat_:
                return this.pVat.get(i).id;
            case employees_:
                return this.employees.get(i).id;
            // The yn_ kind is backed by countries2, not by a list named after it.
            case yn_:
                return this.countries2.get(i).id;
            case labels_:
                return this.labels.get(i).id;
            case ptypes_:
                return this.pTypes.get(i).id;
            case groupgs_:
                return this.groupGs.get(i).id;
            case taxrates_:
                return this.taxRates.get(i).id;
            case ptax_:
                return this.pTax.get(i).id;
            case split_p_:
                return this.splitPayments.get(i).id;
            case regions_:
                return this.regions.get(i).id;
            case countries_:
                return this.countries.get(i).id;
            case units_:
                return this.units.get(i).id;
            case groupcu_:
                return this.groupCu.get(i).id;
            case server_:
                return this.serverList.get(i).id;
            default:
                return 0;
        }
    }

    /**
     * True only when every kind listed below reports loaded. Every check runs without
     * short-circuiting. Kinds not listed here, such as groupgs_ or series_, never affect the
     * result.
     */
    public boolean isLoaded()
    {
        boolean validFormData = true;
        if (isLoaded(DictionaryKind.doctypes_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.c2types_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.stcars_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.paytypes_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.customers_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.products_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.taxrates_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.units_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.defcurr_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.accounts_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.employees_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.exfields_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.gtu_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.v7rt_) == false)
            validFormData = false;

        if (isLoaded(DictionaryKind.exfields_) == false)
            validFormData = false;

        return validFormData;
    }

    /**
     * Hands back clone() of the entry rather than the entry itself, so a caller that reassigns
     * fields on the result does not change the cached list. How deep the copy goes depends on
     * Customer.clone. An index out of range throws.
     */
    public Customer getCustomer(int i) {
        return (Customer) this.customers.get(i).clone();
    }

    /**
     * Returns the trimmed name of the first goods group with this id. It returns null when no
     * group has the id, which differs from an empty string for a group whose name trims to
     * nothing.
     */
    public String getGroupGsName(int id)
    {
        String name = null;
        int i = 0;
        while (true)
        {
            if (i >= groupGs.size())
                break;
            if (groupGs.get(i).id != id)
                ++i;
            else {
                name = groupGs.get(i).name;
                name = FormatUtils.instance.trimOrEmpty(name);
                break;
            }
        }
        return name;
    }

    /**
     * Same rule as getCustomer: the caller receives clone() of the product at that position, not
     * the list entry.
     */
    public Product getProduct2(int i) {
        return (Product) this.products.get(i).clone();
    }

    /**
     * Same lookup as getGroupGsName, but returns the code. It gives null for an unknown id and a
     * trimmed string otherwise.
     */
    public String getGroupGsCode(int id)
    {
        String code = null;
        int i = 0;
        while (true)
        {
            if (i >= groupGs.size())
                break;
            if (groupGs.get(i).id != id)
                ++i;
            else
            {
                code = groupGs.get(i).code;
                code = FormatUtils.instance.trimOrEmpty(code);
                break;
            }
        }
        return code;
    }

    /**
     * Linear search giving the position of the first entry with this id, or -1 if none matches.
     * Kinds with no case, such as regions_, countries_, labels_, status_, nm_, pvat_, ptax_,
     * ptypes_, split_p_ and yn_, always return -1 even when the list holds that id.
     */
    public int indexOfId(DictionaryKind dictionaryKind, int id) {
        switch (dictionaryKind) {
            case doctypes_:
                for (int i = 0; i < this.doctypes.size(); i++) {
                    if (this.doctypes.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case exfields_:
                for (int i = 0; i < this.exFields.size(); i++) {
                    if (this.exFields.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case gtu_:
                for (int i = 0; i < this.gtuList.size(); i++) {
                    if (this.gtuList.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case v7rt_:
                for (int i = 0; i < this.v7rtList.size(); i++) {
                    if (this.v7rtList.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case myaccounts_:
                for (int i = 0; i < this.myAccounts.size(); i++) {
                    if (this.myAccounts.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case xfpages_:
                for (int i = 0; i < this.xfPages.size(); i++) {
                    if (this.xfPages.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case defcurr_:
                for (int i = 0; i < this.currencies.size(); i++) {
                    if (this.currencies.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case products_:
                for (int i = 0; i < this.products.size(); i++) {
                    if (this.products.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case customers_:
                for (int i = 0; i < this.customers.size(); i++) {
                    if (this.customers.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case imports_:
                for (int i = 0; i < this.imports.size(); i++) {
                    if (this.imports.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case reg2countries_:
                for (int i = 0; i < this.reg2Countries.size(); i++) {
                    if (this.reg2Countries.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case proforma_:
                for (int i = 0; i < this.proformas.size(); i++) {
                    if (this.proformas.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case series_:
                for (int i = 0; i < this.series.size(); i++) {
                    if (this.series.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case langs_:
                for (int i = 0; i < this.langs.size(); i++) {
                    if (this.langs.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case pzvat_:
                for (int i = 0; i < this.pzvatList.size(); i++) {
                    if (this.pzvatList.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case deflang_:
                for (int i = 0; i < this.deflangList.size(); i++) {
                    if (this.deflangList.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case print_:
                for (int i = 0; i < this.printList.size(); i++) {
                    if (this.printList.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case stcars_:
                for (int i = 0; i < this.stCars.size(); i++) {
                    if (this.stCars.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case c2types_:
                for (int i = 0; i < this.c2types.size(); i++) {
                    if (this.c2types.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case accounts_:
                for (int i = 0; i < this.accounts.size(); i++) {
                    if (this.accounts.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case employees_:
                for (int i = 0; i < this.employees.size(); i++) {
                    if (this.employees.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case groupgs_:
                for (int i = 0; i < this.groupGs.size(); i++) {
                    if (this.groupGs.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case groupcu_:
                for (int i = 0; i < this.groupCu.size(); i++) {
                    if (this.groupCu.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case paytypes_:
                for (int i = 0; i < this.payTypes.size(); i++) {
                    if (this.payTypes.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case units_:
                for (int i = 0; i < this.units.size(); i++) {
                    if (this.units.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case taxrates_:
                for (int i = 0; i < this.taxRates.size(); i++) {
                    if (this.taxRates.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            case server_:
                for (int i = 0; i < this.serverList.size(); i++) {
                    if (this.serverList.get(i).id == id) {
                        return i;
                    }
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Returns the value of the first proforma entry with this id. It returns 0 when the id is
     * absent, which cannot be told apart from a stored value of 0.
     */
    public int getProformaValue(int id)
    {
        int value = 0;
        int i = 0;
        while (true)
        {
            if (i >= proformas.size())
                break;
            if (proformas.get(i).id != id)
                ++i;
            else {
                value = proformas.get(i).value;
                break;
            }
        }
        return value;
    }

    /**
     * Returns null for an unknown label id and the trimmed name otherwise. getLabelText below
     * reads the text field with the same rule.
     */
    public String getLabelName(int id)
    {
        String name = null;
        int i = 0;
        while (true)
        {
            if (i >= labels.size())
                break;
            if (labels.get(i).id != id)
                ++i;
            else {
                name = labels.get(i).name;
                name = FormatUtils.instance.trimOrEmpty(name);
                break;
            }
        }
        return name;
    }

    /**
     * Scales the row's fee rate by the pay type's percentage, clamped to 0..1, and rounds to 2
     * places. Example: feeRate 200 with a flag of 15 gives 200 * 0.15 = 30.00. A flag of 150 is
     * capped to 1 and gives 200.00. A flag of -5 or 0 gives 0.00.
     */
    public double calcDiscount(InvoiceItem2 row, int ab_idx) {
        double discount = row.feeRate;
        // The flag is read through the shared instance, not through this, so the two must stay the
        // same object.
        double rebate = instance.getPaytypeFlag(ab_idx);
        double perc = rebate / 100.0d;

        // percentage clamped to the range 0..1
        double flag = 0;
        // Any non-positive percentage leaves the factor at 0, so a negative flag never turns the
        // fee into a surcharge.
        if (perc > 0) {
            flag = perc;
        }

        if (flag >= 1)
            flag = 1.0;

        discount *= flag;

        // turns a negative zero into a positive one
        if (discount == 0) {
            discount = Math.abs(discount);
        }

        // Rounding happens last, so the clamp and sign handling work on the unrounded product.
        return FormatUtils.instance.roundTo(discount, 2);
    }

    /**
     * Returns null for an unknown label id and the trimmed text otherwise.
     */
    public String getLabelText(int id)
    {
        String name = null;
        int i = 0;
        while (true)
        {
            if (i >= this.labels.size())
                break;
            if (this.labels.get(i).id != id)
                ++i;
            else {
                name = this.labels.get(i).text;
                name = FormatUtils.instance.trimOrEmpty(name);
                break;
            }
        }
        return name;
    }

    /**
     * Finds the id of the first entry whose trimmed name equals the trimmed argument exactly, case
     * included. Example: " Szt " matches an entry named "Szt". If nothing matches, or the kind has
     * no case here, it returns 0, so 0 also means not found.
     */
    public int findIdByName(DictionaryKind dictionaryKind, String name)
    {
        // The argument is trimmed once up front, so each entry's name only needs trimming inside
        // the loop.
        name = FormatUtils.instance.trimOrEmpty(name);

        switch (dictionaryKind)
        {
            case doctypes_:
                for (int i = 0; i < doctypes.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(doctypes.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return doctypes.get(i).id;
                }
                break;

            case exfields_:
                for (int i = 0; i < exFields.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(exFields.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return exFields.get(i).id;
                }
                break;

            case gtu_:
                for (int i = 0; i < gtuList.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(gtuList.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return gtuList.get(i).id;
                }
                break;

            case v7rt_:
                for (int i = 0; i < v7rtList.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(v7rtList.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return v7rtList.get(i).id;
                }
                break;

            case c2types_:
                for (int i = 0; i < c2types.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(c2types.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return c2types.get(i).id;
                }
                break;

            case stcars_:
                for (int i = 0; i < stCars.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(stCars.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return stCars.get(i).id;
                }
                break;

            case series_:
                for (int i = 0; i < series.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(series.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return series.get(i).id;
                }
                break;

            case units_:
                for (int i = 0; i < units.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(units.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return units.get(i).id;
                }
                break;

            // regions_ is searched by name here even though indexOfId has no case for it.
            case regions_:
                for (int i = 0; i < regions.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(regions.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return regions.get(i).id;
                }
                break;

            case deflang_:
                for (int i = 0; i < deflangList.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(deflangList.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return deflangList.get(i).id;
                }
                break;

            case server_:
                for (int i = 0; i < serverList.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(serverList.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return serverList.get(i).id;
                }
                break;

            case defcurr_:
                for (int i = 0; i < currencies.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(currencies.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return currencies.get(i).id;
                }
                break;

            case products_:
                for (int i = 0; i < products.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(products.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return products.get(i).id;
                }
                break;

            case customers_:
                for (int i = 0; i < customers.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(customers.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return customers.get(i).id;
                }
                break;

            case langs_:
                for (int i = 0; i < langs.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(langs.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return langs.get(i).id;
                }
                break;

            case taxrates_:
                for (int i = 0; i < taxRates.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(taxRates.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return taxRates.get(i).id;
                }
                break;

            case imports_:
                for (int i = 0; i < imports.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(imports.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return imports.get(i).id;
                }
                break;

            case reg2countries_:
                for (int i = 0; i < reg2Countries.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(reg2Countries.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return reg2Countries.get(i).id;
                }
                break;

            case proforma_:
                for (int i = 0; i < proformas.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(proformas.get(i).name);
                    boolean found = x.equals(name);

                    if (found)
                        return proformas.get(i).id;
                }
                break;

            // Unsupported kinds return here directly; supported kinds with no match fall through
            // to the return 0 below.
            default:
                return 0;
        }
        return 0;
    }

    /**
     * Runs loadDictionary with only the kind and param. action2, arr, the fragment and the list
     * view are all passed as null.
     */
    public void update(int param, DictionaryKind action)
    {
        String action2 = null;
        List<Integer> arr = null;
        BaseFragment scanFragment = null;
        ListView listView = null;
        loadDictionary(param, action, action2, arr, scanFragment, listView);
    }

    /**
     * Returns the rate of the first tax-rate entry with this id. Any i of 1 or more selects
     * altRate; 0 and negative values select baseRate. Example: i = 2 gives altRate and i = -1
     * gives baseRate. An unknown id gives 0.
     */
    public int getTaxRate(int id, int i)
    {
        int base = 0;
        int i2 = 0;
        while (true)
        {
            if (i2 >= taxRates.size())
                break;
            if (taxRates.get(i2).id != id) {
                ++i2;
            } else {
                TaxRateRow b = taxRates.get(i2);
                if (i >= 1)
                    base = b.altRate;
                else
                    base = b.baseRate;
                break;
            }
        }
        return base;
    }

    /**
     * Same path as update, but passes the fragment and list view on; action2 and arr stay null.
     */
    public void loadIntoView(int param, DictionaryKind action, BaseFragment scanFragment, ListView listView)
    {
        String action2 = null;
        List<Integer> arr = null;
        loadDictionary(param, action, action2, arr, scanFragment, listView);
    }

    /**
     * Uses the same trimmed, case-sensitive comparison as findIdByName for series_. It returns a
     * boolean, so a series with id 0 is still reported as present.
     */
    public boolean hasSeries(String name) {
        name = FormatUtils.instance.trimOrEmpty(name);

        for (int i = 0; i < series.size(); i++) {
            String t = FormatUtils.instance.trimOrEmpty(series.get(i).name);

            if (t.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same path as update, but passes action2 and arr on; the fragment and list view are passed as
     * null.
     */
    public void fillList(int param, DictionaryKind action, String action2, List<Integer> arr) {
        BaseFragment scanFragment = null;
        ListView listView = null;
        loadDictionary(param, action, action2, arr, scanFragment, listView);
    }

    /**
     * Reads unitName, not the name field that findIdByName compares for units_. A lookup by name
     * followed by getUnitName can therefore return different text. It returns null for an unknown
     * id.
     */
    public String getUnitName(int id)
    {
        String name = null;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).id != id) {
                continue;
            }
            name = units.get(i).unitName;
            name = FormatUtils.instance.trimOrEmpty(name);
            break;
        }

        return name;
    }

}
