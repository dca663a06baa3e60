/*
 * Keeps the app's reference lists (document types, tax rates, units, customers, products and many
 * more) in memory, fills them from bundled string arrays or from server replies, and answers
 * lookups between ids, names and codes. Loading runs in two phases through loadDictionary: a call
 * with a state of 1 or more sends a request and stores the id that register returns, and
 * onResponse later maps the reply's tag back to a kind and calls the same method with state 0,
 * which fetches the reply by that id, parses it and sets the kind's loaded flag. Most replies pass
 * through cacheResponse first. Screens share one object through the static instance.
 */
package com.dradavex.pl;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DictEntry;
import unnamed.NumberingRow;
import unnamed.YesNoRow;
import unnamed.PzVatRow;
import unnamed.StatusRow;
import unnamed.LabelRow;
import unnamed.Customer;
import unnamed.CostTypeRow;
import unnamed.Product;
import unnamed.CarRow;
import unnamed.LangItem;
import unnamed.ImportItem;
import unnamed.ProformaRow;
import unnamed.DocTypeRow;
import unnamed.SeriesRow;
import unnamed.TaxRateRow;
import unnamed.MyAccountRow;
import unnamed.BaseFragment;
import unnamed.BankAccount;
import unnamed.ExtraFieldRow;
import unnamed.Seller;
import unnamed.GtuRow;
import unnamed.SessionState;
import unnamed.ProcedureCodeRow;
import unnamed.GoodsGroupRow;
import unnamed.ServerRow;
import unnamed.PayTypeRow;
import unnamed.RegisterCountryRow;
import unnamed.Unit;
import unnamed.PrintRow;
import unnamed.CountryRow;
import unnamed.DefaultLanguageRow;
import unnamed.RegionRow;
import unnamed.XfPage;
import unnamed.ProductTypeRow;
import unnamed.TaxFormRow;
import unnamed.VatPayerRow;
import unnamed.ResponseHandler;
import unnamed.SplitPaymentRow;
import unnamed.AppUtils;
import unnamed.Currency;
import unnamed.FormatUtils;
import unnamed.InvoiceDocument;
import unnamed.SettingsFragment;
import unnamed.PrefStore;
import unnamed.ApiTask;
import unnamed.CustomerGroup;
import unnamed.ImportBatch;
import unnamed.ListEntry;
import unnamed.DictionaryRow;
import unnamed.AccountState;
import unnamed.ItemRow;
import unnamed.StringUtil;

/**
 * Implements ResponseHandler, so each ApiTask this class starts calls onResponse with the tag
 * given to register, and onMessage for server messages. Every list, flag and request id is a
 * public field of one shared object, so a screen that writes a list or a flag changes it for every
 * other reader. Lookups search the lists linearly and return the first row whose id or text
 * matches, so duplicate ids resolve to the row that came first in the reply or array.
 */
public class DictionaryLoader implements ResponseHandler {

	/**
	 * The loader the screens share, created when the class is initialised.
	 */
	public static DictionaryLoader instance = new DictionaryLoader();

	/**
	 * Working slots that the builders and parsers below reassign for each row they build, for
	 * example currentVatPayer in loadPvat or currentSplitP in loadSplitPayments. After a load such
	 * a slot points at the last row built, which may also sit in the list, so writing through it
	 * can change a stored row.
	 */
	public DocTypeRow currentDoctype;
	public TaxRateRow currentTaxRate;
	public BankAccount currentAccount;
	public SessionState currentGroupCu;
	public GoodsGroupRow currentGroupGs;
	public PayTypeRow currentPayType;
	public Unit currentUnit;
	public CountryRow currentCountry;
	public RegionRow currentLanguageRow;
	public ProductTypeRow currentPType;
	public TaxFormRow currentPTax;
	public VatPayerRow currentVatPayer;
	public SplitPaymentRow currentSplitP;
	public DictEntry currentDictEntry;
	public NumberingRow currentNumbering;
	public YesNoRow currentYesNo;
	public PzVatRow currentPzVat;
	public StatusRow currentStatusRow;
	public LabelRow currentLabel;
	public CostTypeRow currentItem;
	public CarRow currentRecord;
	public LangItem currentLang;
	public ImportItem currentImport;
	public ProformaRow currentProforma;
	public SeriesRow currentSeries;
	public MyAccountRow currentMyAccount;
	public ExtraFieldRow currentExField;
	public GtuRow currentGtu;
	public ProcedureCodeRow currentV7rt;
	public RegisterCountryRow currentReg2Country;
	public XfPage currentXfPage;
	/**
	 * Set by initialize. The array-based builders (loadPvat, loadNames, loadCountries and the
	 * like) do nothing while it is null, but loadServers, loadLanguages, loadPrintTypes and
	 * parseSeries read resources from it without a check, so it must be set before any of those
	 * run.
	 */
	public Context context;
	public Customer currentCustomer;
	/**
	 * The fragment stored by the last send call of loadDictionary; the parse call that follows
	 * reads it, together with listView, to repopulate the screen's list. Sends made through update
	 * or fillList store null here, so whichever send ran most recently decides whether a later
	 * parse refreshes anything.
	 */
	public BaseFragment adapter;
	public Product currentProduct;
	/**
	 * Paired with adapter: both must be non-null, and the adapter must be exactly a
	 * SettingsFragment, for the parse phase to call populateList with this view.
	 */
	public ListView listView;
	public String emptyText = "";
	/**
	 * Filled by parseDefCurrencies from the reply's currmd key; it falls back to 0 when the key is
	 * missing or not a number, and keeps its old value when the reply is not a JSON object at all.
	 */
	public int currencyMode = 0;

	/**
	 * The lists every lookup searches. Each is cleared and refilled by its builder or parser,
	 * keeping rows in reply or array order, so list positions (getIdAt, indexOfId, getProductAt)
	 * only stay valid until the next load of that kind.
	 */
	public ArrayList<DocTypeRow> doctypes = new ArrayList<>();
	public ArrayList<TaxRateRow> taxRates = new ArrayList<>();
	public ArrayList<BankAccount> accounts = new ArrayList<>();
	public ArrayList<Seller> employees = new ArrayList<>();
	public ArrayList<SessionState> groupCu = new ArrayList<>();
	public ArrayList<GoodsGroupRow> groupGs = new ArrayList<>();
	public ArrayList<PayTypeRow> payTypes = new ArrayList<>();
	public ArrayList<Unit> units = new ArrayList<>();
	public ArrayList<CountryRow> countries = new ArrayList<>();
	public ArrayList<RegionRow> regions = new ArrayList<>();
	public ArrayList<ProductTypeRow> pTypes = new ArrayList<>();
	public ArrayList<TaxFormRow> pTax = new ArrayList<>();
	public ArrayList<VatPayerRow> pVat = new ArrayList<>();
	public ArrayList<SplitPaymentRow> splitPayments = new ArrayList<>();
	public ArrayList<DictEntry> dictEntries = new ArrayList<>();
	public ArrayList<NumberingRow> nmList = new ArrayList<>();
	public ArrayList<YesNoRow> yesNoList = new ArrayList<>();
	public ArrayList<PzVatRow> pzvatList = new ArrayList<>();
	public ArrayList<StatusRow> statusList = new ArrayList<>();
	public ArrayList<LabelRow> labels = new ArrayList<>();
	public ArrayList<CostTypeRow> c2types = new ArrayList<>();
	public ArrayList<CarRow> stCars = new ArrayList<>();
	public ArrayList<LangItem> langs = new ArrayList<>();
	public ArrayList<ProformaRow> proformas = new ArrayList<>();
	public ArrayList<SeriesRow> series = new ArrayList<>();
	public ArrayList<MyAccountRow> myAccounts = new ArrayList<>();
	public ArrayList<ExtraFieldRow> exFields = new ArrayList<>();
	public ArrayList<GtuRow> gtuList = new ArrayList<>();
	public ArrayList<ProcedureCodeRow> v7rtList = new ArrayList<>();
	public ArrayList<RegisterCountryRow> reg2Countries = new ArrayList<>();
	public ArrayList<PrintRow> printList = new ArrayList<>();
	public ArrayList<DefaultLanguageRow> deflangList = new ArrayList<>();
	public ArrayList<XfPage> xfPages = new ArrayList<>();
	public ArrayList<ServerRow> serverList = new ArrayList<>();
	public ArrayList<Customer> customers = new ArrayList<>();
	public ArrayList<Product> products = new ArrayList<>();

	public DocTypeRow doctypeValue = new DocTypeRow();
	public TaxRateRow taxrateValue = new TaxRateRow();
	public BankAccount accountsValue = new BankAccount();
	public Seller employeesValue = new Seller();
	public SessionState groupcuValue = new SessionState();
	public GoodsGroupRow groupgsValue = new GoodsGroupRow();
	public PayTypeRow paytypesValue = new PayTypeRow();
	public Unit unitsValue = new Unit();
	public CountryRow countriesValue = new CountryRow();
	public RegionRow regionsValue = new RegionRow();
	public ProductTypeRow ptypesValue = new ProductTypeRow();
	public TaxFormRow ptaxValue = new TaxFormRow();
	public VatPayerRow pvatValue = new VatPayerRow();
	public SplitPaymentRow splitpValue = new SplitPaymentRow();
	public DictEntry dictEntryValue = new DictEntry();
	public NumberingRow nmValue = new NumberingRow();
	public YesNoRow ynValue = new YesNoRow();
	public PzVatRow pzvatValue = new PzVatRow();
	public StatusRow statusValue = new StatusRow();
	public LabelRow labelsValue = new LabelRow();
	public CostTypeRow c2typesValue = new CostTypeRow();
	public CarRow stcarsValue = new CarRow();
	public ImportItem importValue = new ImportItem();
	public ProformaRow proformaValue = new ProformaRow();
	public SeriesRow seriesValue = new SeriesRow();
	public MyAccountRow myaccountValue = new MyAccountRow();
	public ExtraFieldRow exfieldValue = new ExtraFieldRow();
	public GtuRow gtuValue = new GtuRow();
	public ProcedureCodeRow v7rtValue = new ProcedureCodeRow();
	public XfPage xfpagesValue = new XfPage();
	public Customer customersValue = new Customer();
	public Product productsValue = new Product();

	/**
	 * One flag per kind, set from the result of its builder or parser and read by isLoaded(kind)
	 * and isLoaded(). resetLoadedFlags clears them without touching the lists, so a false flag
	 * does not mean the list is empty.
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
	public boolean reg2CountriesLoaded = false;
	public boolean proformaLoaded = false;
	public boolean seriesLoaded = false;
	public boolean myAccountsLoaded = false;
	public boolean exFieldsLoaded = false;
	public boolean gtuLoaded = false;
	public boolean v7rtLoaded = false;

	/**
	 * Request ids returned by ApiTask.register during the send phase. The parse phase passes each
	 * one to AppController.defaultInstance.getResponse, so a field must hold the id of the request
	 * whose reply is being read; a second send of the same kind before the reply is parsed
	 * replaces the id.
	 */
	public int allDictId = 0;
	public int doctypesId = 0;
	public int c2typesId = 0;
	public int stcarsId = 0;
	public int taxratesId = 0;
	public int accountsId = 0;
	public int employeesId = 0;
	public int groupcuId = 0;
	public int groupgsId = 0;
	public int paytypesId = 0;
	public int unitsId = 0;
	public int labelsId = 0;
	public int countriesId = 0;
	public int regionsId = 0;
	public int ptypesId = 0;
	public int ptaxId = 0;
	public int pvatId = 0;
	public int splitpId = 0;
	public int defcurrId = 0;
	public int nmId = 0;
	public int entryCount = 0;
	public int pzvatId = 0;
	public int statusId = 0;
	public int customersId = 0;
	public int productsId = 0;
	public int langsId = 0;
	public int importsId = 0;
	public int reg2countriesId = 0;
	public int proformaId = 0;
	public int seriesId = 0;
	public int myaccountsId = 0;
	public int exfieldsId = 0;
	public int gtuId = 0;
	public int loadState = 0;

	/**
	 * Runs once for the static instance when the class is initialised, before any context exists,
	 * so it only clears the loaded flags; nothing is requested until initialize is called.
	 */
	public DictionaryLoader() {
		resetLoadedFlags();
	}

	/**
	 * Linear search by id that returns the name as stored, without trimOrEmpty, unlike
	 * lookupName(paytypes_, id); null when no pay type has the id, including when payTypes is
	 * still empty.
	 */
	public String getPaytypeName(int i) {
		for (int i2=0;i2<payTypes.size();i2++) {
			if (payTypes.get(i2).id==i) {
				return payTypes.get(i2).name;
			}
		}
		return null;
	}

	/**
	 * Does nothing without a context. In that case the list keeps its previous contents and
	 * pVatLoaded is not set. Afterwards currentVatPayer refers to the last row added.
	 */
	public void loadPvat() {
		if (context!=null) {
			String[] strArray = context.getResources().getStringArray(R.array.pvat_array);
			pVat.clear();
			int i = 0;
			while (i<strArray.length) {
				currentVatPayer = new VatPayerRow();
				// Ids are array positions starting at 0, so the first entry of pvat_array gets id
				// 0 and lookupName(pvat_, 0) finds it. Reordering the resource array changes which
				// id stands for which entry, and any id stored elsewhere would then point at a
				// different label.
				currentVatPayer.id = i+0;
				currentVatPayer.secondaryCount = 0;
				currentVatPayer.label = AppUtils.instance.trimOrEmpty(strArray[i]);
				pVat.add(currentVatPayer);
				i++;
			}
			pVatLoaded = true;
		}
	}

	/**
	 * Returns the kind field (column c5 of the pay types reply) of the first row with this id, or
	 * 0 when none matches; calcDiscount divides this value by 100 and uses it as a percentage.
	 */
	public int getPaytypeFlag(int i) {
		int i2 = 0;
		while (i2<payTypes.size()) {
			if (payTypes.get(i2).id==i) {
				return payTypes.get(i2).kind;
			} else {
				i2++;
			}
		}
		return 0;
	}

	/**
	 * Builds a fixed list of three rows with ids 0, 1 and 2 whose codes are the same digits as
	 * text, so findIdByName(server_, "2") maps a stored code back to id 2. context is dereferenced
	 * without a check, and the method returns true in every case.
	 */
	public final boolean loadServers() {
		serverList.clear();
		ServerRow serverRow = new ServerRow();
		serverRow.id = 0;
		serverRow.code = "0";
		serverRow.name = context.getResources().getString(R.string.dict_title_server_auto);
		serverList.add(serverRow);
		serverRow = new ServerRow();
		serverRow.id = 1;
		serverRow.code = "1";
		serverRow.name = context.getResources().getString(R.string.dict_title_server_s0);
		serverList.add(serverRow);
		serverRow = new ServerRow();
		serverRow.id = 2;
		serverRow.code = "2";
		serverRow.name = context.getResources().getString(R.string.dict_title_server_s1);
		serverList.add(serverRow);
		return true;
	}

	/**
	 * Only status_ and labels_ are searched; every other kind goes to default and gives null. The
	 * label field is returned as stored, without trimming, and null means no row of that kind has
	 * the id.
	 */
	public String lookupLabel(DictionaryKind type,int index) {
		switch(type) {
			case status_:
				int i = 0;
				while (i<statusList.size()) {
					if (statusList.get(i).id!=index) {
						i++;
					} else {
						return statusList.get(i).label;
					}
				}
				break;
			case labels_:
				int i2 = 0;
				while (i2<labels.size()) {
					if (labels.get(i2).id!=index) {
						i2++;
					} else {
						return labels.get(i2).label;
					}
				}
				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Same scheme as loadPvat over splitp_array: the list is replaced only when a context exists,
	 * each row's id is its position in the array starting at 0, and splitPLoaded is set only on
	 * that path.
	 */
	public void loadSplitPayments() {
		if (context!=null) {
			String[] strArr = context.getResources().getStringArray(R.array.splitp_array);
			splitPayments.clear();
			int i = 0;
			while (i<strArr.length) {
				currentSplitP = new SplitPaymentRow();
				// Position-based ids again: entry 0 of splitp_array gets id 0. The index field is
				// always 0 here; only id identifies the row.
				currentSplitP.id = i+0;
				currentSplitP.index = 0;
				currentSplitP.label = AppUtils.instance.trimOrEmpty(strArr[i]);
				splitPayments.add(currentSplitP);
				i++;
			}
			splitPLoaded = true;
		}
	}

	/**
	 * The detail text of the row with this id: its description, for a customer the address and tax
	 * id, for a product the description and prices. Other kinds, and ids not found, give null.
	 */
	public String describeItem(DictionaryKind type, int index) {
		// Kinds without a case, such as doctypes_, accounts_ or stcars_, fall to default and give
		// null, as does an id that no row of the kind has.
		switch(type) {
			case taxrates_:
				for (int i=0;i<taxRates.size();i++) {
					if (taxRates.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(taxRates.get(i).name);
					}
				}
				break;
			case groupcu_:
				for (int i=0;i<groupCu.size();i++) {
					if (groupCu.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(groupCu.get(i).description);
					}
				}
				break;
			case groupgs_:
				for (int i=0;i<groupGs.size();i++) {
					if (groupGs.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(groupGs.get(i).description);
					}
				}
				break;
			case units_:
				for (int i=0;i<units.size();i++) {
					if (units.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(units.get(i).description);
					}
				}
				break;
			case pzvat_:
				for (int i=0;i<pzvatList.size();i++) {
					if (pzvatList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(pzvatList.get(i).description);
					}
				}
				break;
			case langs_:
				for (int i=0;i<langs.size();i++) {
					if (langs.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(langs.get(i).description);
					}
				}
				break;
			case customers_:
				// The three separators start empty and are set only when the parts on both sides
				// of them are present, so a missing street, number or city never leaves a stray
				// space or comma. Example: street "Main", house "5", city "Town", country "PL",
				// tax id "123" gives "Main 5, Town, PL" on the first line and "NIP: 123" on the
				// second.
				String numberSeparator = "";
				String citySeparator = "";
				String countrySeparator = "";
				for (int i2=0;i2<customers.size();i2++) {
					if (customers.get(i2).id==index) {
						// The space between street and house number is added only when both are
						// non-empty after trimOrEmpty.
						if (AppUtils.instance.trimOrEmpty(customers.get(i2).street).length()>=1  &&  AppUtils.instance.trimOrEmpty(customers.get(i2).houseNumber).length()>=1) {
							numberSeparator = " ";
						}
						if (AppUtils.instance.trimOrEmpty(customers.get(i2).houseNumber).length()>=1  &&  AppUtils.instance.trimOrEmpty(customers.get(i2).city).length()>=1) {
							citySeparator = ", ";
						}
						// collapseWhitespace is applied to the street-plus-number part and to the
						// city separately, and the joined result goes through trimOrEmpty once
						// more.
						String address = AppUtils.instance.trimOrEmpty(AppUtils.instance.collapseWhitespace(customers.get(i2).street+numberSeparator+customers.get(i2).houseNumber)+citySeparator+AppUtils.instance.collapseWhitespace(customers.get(i2).city));
						String country = AppUtils.instance.trimOrEmpty(customers.get(i2).country);
						if (country.length()>=1) {
							if (address.length()>=1) {
								countrySeparator = ", ";
							}
							// The country is added even when the address built so far is empty;
							// the ", " before it is used only when something precedes it, so a
							// customer with only a country yields just the country.
							address = (address+countrySeparator)+country.trim();
						}
						// The tax id gets the "NIP: " prefix only when it is non-empty, so an
						// empty tax id produces no line at all.
						String taxIdLine = AppUtils.instance.trimOrEmpty(customers.get(i2).taxId);
						if (taxIdLine.length()>=1) {
							taxIdLine = "NIP: "+taxIdLine;
						}
						// Address and tax line are joined by a newline when both exist. If the
						// matching customer has no address, country or tax id, none of the three
						// returns fires and the loop moves on to later rows, ending in null when
						// nothing else matches.
						if (address.length()>=1  &&  taxIdLine.length()>=1) {
							return address.trim()+"\n"+taxIdLine.trim();
						}
						if (address.length()>=1) {
							return address.trim();
						}
						if (taxIdLine.length()>=1) {
							return taxIdLine.trim();
						}
					}
				}
				break;
			case products_:
				for (int i3=0;i3<products.size();i3++) {
					if (products.get(i3).id==index) {
						// For products the description comes first and the price line second.
						String description = AppUtils.instance.trimOrEmpty(products.get(i3).description);
						// The price line holds the net price, the gross price in parentheses
						// followed by "brutto", and the VAT symbol, with both prices passed
						// through format2Decimals.
						String prices = AppUtils.instance.format2Decimals(products.get(i3).netPrice)+" ("+AppUtils.instance.format2Decimals(products.get(i3).grossPrice)+" brutto) "+products.get(i3).vatSymbol;
						String priceLine = AppUtils.instance.trimOrEmpty(prices);
						// The price line always contains the literal parentheses and so is never
						// empty; the branch without a separator is taken only when the description
						// is empty, and then the result is the price line alone. With both present
						// they are separated by a blank line.
						return (description.length() < 1 || priceLine.length() < 1) ? description.trim() + priceLine.trim() : description.trim() + "\n\n" + priceLine.trim();
					}
				}
				break;
			case exfields_:
				for (int i=0;i<exFields.size();i++) {
					if (exFields.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(exFields.get(i).description);
					}
				}
				break;
			case gtu_:
				for (int i=0;i<gtuList.size();i++) {
					if (gtuList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(gtuList.get(i).description);
					}
				}
				break;
			case v7rt_:
				for (int i=0;i<v7rtList.size();i++) {
					if (v7rtList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(v7rtList.get(i).description);
					}
				}
				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Builds six fixed rows, ids 0 to 5, named from the status_0 to status_5 strings. Here the ids
	 * are written out rather than taken from positions, so they do not depend on resource order.
	 * Without a context nothing changes and statusLoaded keeps its previous value.
	 */
	public void loadStatuses() {
		if (context!=null) {
			statusList.clear();
			currentStatusRow = new StatusRow();
			currentStatusRow.id = 0;
			currentStatusRow.flag = 0;
			currentStatusRow.name = context.getResources().getString(R.string.status_0);
			statusList.add(currentStatusRow);
			currentStatusRow = new StatusRow();
			currentStatusRow.id = 1;
			currentStatusRow.flag = 0;
			currentStatusRow.name = context.getResources().getString(R.string.status_1);
			statusList.add(currentStatusRow);
			currentStatusRow = new StatusRow();
			currentStatusRow.id = 2;
			currentStatusRow.flag = 0;
			currentStatusRow.name = context.getResources().getString(R.string.status_2);
			statusList.add(currentStatusRow);
			currentStatusRow = new StatusRow();
			currentStatusRow.id = 3;
			currentStatusRow.flag = 0;
			currentStatusRow.name = context.getResources().getString(R.string.status_3);
			statusList.add(currentStatusRow);
			currentStatusRow = new StatusRow();
			currentStatusRow.id = 4;
			currentStatusRow.flag = 0;
			currentStatusRow.name = context.getResources().getString(R.string.status_4);
			statusList.add(currentStatusRow);
			currentStatusRow = new StatusRow();
			currentStatusRow.id = 5;
			currentStatusRow.flag = 0;
			currentStatusRow.name = context.getResources().getString(R.string.status_5);
			statusList.add(currentStatusRow);
			statusLoaded = true;
		}
	}

	/**
	 * Returns the trimmed display name of the row whose id equals index, or null when the kind is
	 * not listed or no row matches. For pvat_ and split_p_ the id is the array position.
	 */
	public String lookupName(DictionaryKind type,int index) {
		// Every branch compares ids exactly and returns the first match; a kind with no case, such
		// as all_ or defcurr_, goes to default and gives null.
		switch(type) {
			case doctypes_:
				for (int i=0;i<doctypes.size();i++) {
					if (doctypes.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(doctypes.get(i).name);
					}
				}
				break;
			case c2types_:
				for (int i=0;i<c2types.size();i++) {
					if (c2types.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(c2types.get(i).name);
					}
				}
				break;
			case stcars_:
				for (int i=0;i<stCars.size();i++) {
					if (stCars.get(i).id==index) {
						// A car shows as code and name joined by " / ", or by whichever of the two
						// is present. A car with neither does not return, so the loop continues
						// and may end in null even though a row with that id exists.
						String s = AppUtils.instance.trimOrEmpty(stCars.get(i).code);
						String s2 = AppUtils.instance.trimOrEmpty(stCars.get(i).name);
						if (s.length()>=1  &&  s2.length()>=1) {
							return s+" / "+s2;
						} else if (s.length()>=1) {
							return s;
						} else if (s2.length()>=1) {
							return s2;
						}
					}
				}
				break;
			case taxrates_:
				for (int i=0;i<taxRates.size();i++) {
					if (taxRates.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(taxRates.get(i).name);
					}
				}
				break;
			case accounts_:
				for (int i=0;i<accounts.size();i++) {
					if (accounts.get(i).id==index) {
						// Code and name are joined by a space, then trimmed as a whole, so a row
						// with only one of them shows no leading or trailing space: code "" and
						// name "Acct" give "Acct".
						return (AppUtils.instance.trimOrEmpty(accounts.get(i).code)+" "+AppUtils.instance.trimOrEmpty(accounts.get(i).name)).trim();
					}
				}
				break;
			case employees_:
				for (int i=0;i<employees.size();i++) {
					if (employees.get(i).id==index) {
						// Same rule as accounts: first and last name joined by a space and
						// trimmed, so a row with only a last name shows just that name.
						return (AppUtils.instance.trimOrEmpty(employees.get(i).firstName)+" "+AppUtils.instance.trimOrEmpty(employees.get(i).lastName)).trim();
					}
				}
				break;
			case groupcu_:
				for (int i=0;i<groupCu.size();i++) {
					if (groupCu.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(groupCu.get(i).name);
					}
				}
				break;
			case groupgs_:
				for (int i=0;i<groupGs.size();i++) {
					if (groupGs.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(groupGs.get(i).name);
					}
				}
				break;
			case paytypes_:
				for (int i=0;i<payTypes.size();i++) {
					if (payTypes.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(payTypes.get(i).name);
					}
				}
				break;
			case units_:
				for (int i=0;i<units.size();i++) {
					if (units.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(units.get(i).name);
					}
				}
				break;
			case countries_:
				for (int i=0;i<countries.size();i++) {
					if (countries.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(countries.get(i).name);
					}
				}
				break;
			case regions_:
				for (int i=0;i<regions.size();i++) {
					if (regions.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(regions.get(i).name);
					}
				}
				break;
			case ptypes_:
				for (int i=0;i<pTypes.size();i++) {
					if (pTypes.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(pTypes.get(i).name);
					}
				}
				break;
			case ptax_:
				for (int i=0;i<pTax.size();i++) {
					if (pTax.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(pTax.get(i).name);
					}
				}
				break;
			case pvat_:
				for (int i=0;i<pVat.size();i++) {
					if (pVat.get(i).id==index) {
						// pvat_ and split_p_ rows keep their display text in label, not name,
						// because loadPvat and loadSplitPayments fill that field.
						return AppUtils.instance.trimOrEmpty(pVat.get(i).label);
					}
				}
				break;
			case split_p_:
				for (int i=0;i<splitPayments.size();i++) {
					if (splitPayments.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(splitPayments.get(i).label);
					}
				}
				break;
			case nm_:
				for (int i=0;i<nmList.size();i++) {
					if (nmList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(nmList.get(i).name);
					}
				}
				break;
			case yn_:
				for (int i=0;i<yesNoList.size();i++) {
					if (yesNoList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(yesNoList.get(i).name);
					}
				}
				break;
			case pzvat_:
				for (int i=0;i<pzvatList.size();i++) {
					if (pzvatList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(pzvatList.get(i).name);
					}
				}
				break;
			case langs_:
				for (int i=0;i<langs.size();i++) {
					if (langs.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(langs.get(i).name);
					}
				}
				break;
			case status_:
				for (int i=0;i<statusList.size();i++) {
					if (statusList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(statusList.get(i).name);
					}
				}
				break;
			case labels_:
				for (int i=0;i<labels.size();i++) {
					if (labels.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(labels.get(i).name);
					}
				}
				break;
			case customers_:
				for (int i=0;i<customers.size();i++) {
					if (customers.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(customers.get(i).name);
					}
				}
				break;
			case products_:
				for (int i=0;i<products.size();i++) {
					if (products.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(products.get(i).name);
					}
				}
				break;
			case imports_:
				for (int i=0;i<imports.size();i++) {
					if (imports.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(imports.get(i).name);
					}
				}
				break;
			case reg2countries_:
				for (int i=0;i<reg2Countries.size();i++) {
					if (reg2Countries.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(reg2Countries.get(i).name);
					}
				}
				break;
			case xfpages_:
				for (int i=0;i<xfPages.size();i++) {
					if (xfPages.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(xfPages.get(i).name);
					}
				}
				break;
			case proforma_:
				for (int i=0;i<proformas.size();i++) {
					if (proformas.get(i).id==index) {
						// Name and code are always joined with " / " and then trimmed, so a row
						// with both parts empty gives "/" and one with only a name gives "Name /".
						String s = AppUtils.instance.trimOrEmpty(proformas.get(i).name)+" / "+AppUtils.instance.trimOrEmpty(proformas.get(i).code);
						return AppUtils.instance.trimOrEmpty(s);
					}
				}
				break;
			case series_:
				for (int i=0;i<series.size();i++) {
					if (series.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(series.get(i).name);
					}
				}
				break;
			case myaccounts_:
				for (int i=0;i<myAccounts.size();i++) {
					if (myAccounts.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(myAccounts.get(i).name);
					}
				}
				break;
			case exfields_:
				for (int i=0;i<exFields.size();i++) {
					if (exFields.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(exFields.get(i).name);
					}
				}
				break;
			case gtu_:
				for (int i=0;i<gtuList.size();i++) {
					if (gtuList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(gtuList.get(i).name);
					}
				}
				break;
			case v7rt_:
				for (int i=0;i<v7rtList.size();i++) {
					if (v7rtList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(v7rtList.get(i).name);
					}
				}
				break;
			case print_:
				for (int i=0;i<printList.size();i++) {
					if (printList.get(i).id==index) {
						// Print rows keep their display text in title; loadPrintTypes puts the
						// fixed codes INV and DUP in code.
						return AppUtils.instance.trimOrEmpty(printList.get(i).title);
					}
				}
				break;
			case deflang_:
				for (int i=0;i<deflangList.size();i++) {
					if (deflangList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(deflangList.get(i).name);
					}
				}
				break;
			case server_:
				for (int i=0;i<serverList.size();i++) {
					if (serverList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(serverList.get(i).name);
					}
				}
				break;
			default:
				break;
		}
		return null;
	}


	// Holds the loaded dictionary rows, the matching loaded-state flags, and the lookups
	// that map a dictionary entry to its id, name, rate or label.
    public ArrayList<Currency> currencies = new ArrayList<>();
    /**
     * Scratch slot reassigned for each row by loadYesNoOptions; it ends on the last row built.
     */
    public YesNoRow currentEntry;
    public RegionRow currentRegion = new RegionRow();
    public VatPayerRow currentPVat = new VatPayerRow();
    public boolean xfPagesLoaded = false;

    /**
     * Replaces yesNoList from yn_array, giving each row its position as id starting at 0 and
     * groupId 0. Without a context the list and yesNoLoaded are left as they were.
     */
    public void loadYesNoOptions() {
        String[] yn;

        if (context != null) {
            yn = context.getResources().getStringArray(R.array.yn_array);
            yesNoList.clear();

            for (int i = 0; i < yn.length; i++) {
                currentEntry = new YesNoRow();
                // Position-based ids: the first yes/no entry is id 0, so a stored 0 refers to
                // whatever yn_array lists first.
                currentEntry.id = i + 0;
                currentEntry.groupId = 0;
                currentEntry.name = FormatUtils.instance.trimOrEmpty(yn[i]);
                yesNoList.add(currentEntry);
            }

            yesNoLoaded = true;
        }
    }

    /**
     * Only labels_ is searched; any other kind, or an id with no row, gives 0. The row's color
     * field is returned.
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
     * Returns the account's name through trimOrEmpty, or null when no row in myAccounts has the
     * id.
     */
    public String getMyAccountName(int id) {
        for (int i = 0; i < myAccounts.size(); i++) {
            if (myAccounts.get(i).id == id) {
                return FormatUtils.instance.trimOrEmpty(myAccounts.get(i).name);
            }
        }

        return null;
    }

    /**
     * Ids below 1 never match: the check skips every iteration and the loop ends with null, even
     * if a row stored with such an id existed.
     */
    public Product getProduct(int id) {
        int entries = products.size();

        for (int i = 0; i < entries; i++) {
            if (id < 1) {
                continue;
            }
            if (products.get(i).id == id) {
                // The result of clone() on the matching row is returned, not the stored reference.
                return (Product) products.get(i).clone();
            }
        }

        return null;
    }

    /**
     * Delegates to the three-argument findIdByName with 0 as the not-found value, so it matches
     * display text (names), not the codes the two-argument overload compares.
     */
    public int findId(DictionaryKind type, String name) {
        return findIdByName(type, name, 0);
    }

    /**
     * Returns the value field (column c5) of the first pzvat row with this id; ids below 1 skip
     * every row and give 0, as does an id with no row.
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
     * Matches the trimmed name against each row's display text, largely the text lookupName
     * builds, and returns the first match's id, or defaultValue when no row matches or the kind
     * has no case. The comparison is exact and case-sensitive, so "Szt" does not match "szt", and
     * an empty name matches the first row whose text is empty.
     */
    public int findIdByName(DictionaryKind type, String name, int defaultValue) {
        // Trimming the input first means surrounding spaces in user input or stored settings never
        // block a match.
        name = FormatUtils.instance.trimOrEmpty(name);

        switch (type) {
            case doctypes_:
                for (int i = 0; i < doctypes.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(doctypes.get(i).name).equals(name)) {
                        return doctypes.get(i).id;
                    }
                }

                break;

            case taxrates_:
                for (int i = 0; i < taxRates.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(taxRates.get(i).name).equals(name)) {
                        return taxRates.get(i).id;
                    }
                }

                break;

            case accounts_:
                for (int i = 0; i < accounts.size(); i++) {
                    // Code, space and name are concatenated first and trimmed as a whole, so
                    // spaces inside the stored fields take part in the comparison.
                    String fullName = FormatUtils.instance.trimOrEmpty(accounts.get(i).code + " " + accounts.get(i).name);

                    if (fullName.equals(name)) {
                        return accounts.get(i).id;
                    }
                }

                break;

            case employees_:
                for (int i = 0; i < employees.size(); i++) {
                    // Employees are matched as "firstName lastName", as lookupName shows them.
                    String fullName = FormatUtils.instance.trimOrEmpty(employees.get(i).firstName + " " + employees.get(i).lastName);

                    if (fullName.equals(name)) {
                        return employees.get(i).id;
                    }
                }

                break;

            case groupcu_:
                for (int i = 0; i < groupCu.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(groupCu.get(i).name).equals(name)) {
                        return groupCu.get(i).id;
                    }
                }

                break;

            case groupgs_:
                for (int i = 0; i < groupGs.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(groupGs.get(i).name).equals(name)) {
                        return groupGs.get(i).id;
                    }
                }

                break;

            case paytypes_:
                for (int i = 0; i < payTypes.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(payTypes.get(i).name).equals(name)) {
                        return payTypes.get(i).id;
                    }
                }

                break;

            case units_:
                for (int i = 0; i < units.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(units.get(i).name).equals(name)) {
                        return units.get(i).id;
                    }
                }

                break;

            case countries_:
                for (int i = 0; i < countries.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(countries.get(i).name).equals(name)) {
                        return countries.get(i).id;
                    }
                }

                break;

            case regions_:
                for (int i = 0; i < regions.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(regions.get(i).name).equals(name)) {
                        return regions.get(i).id;
                    }
                }

                break;

            case ptypes_:
                for (int i = 0; i < pTypes.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(pTypes.get(i).name).equals(name)) {
                        return pTypes.get(i).id;
                    }
                }

                break;

            case ptax_:
                for (int i = 0; i < pTax.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(pTax.get(i).name).equals(name)) {
                        return pTax.get(i).id;
                    }
                }

                break;

            case pvat_:
                for (int i = 0; i < pVat.size(); i++) {
                    // pvat_ and split_p_ are matched on label, the field their builders fill.
                    if (FormatUtils.instance.trimOrEmpty(pVat.get(i).label).equals(name)) {
                        return pVat.get(i).id;
                    }
                }

                break;

            case split_p_:
                for (int i = 0; i < splitPayments.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(splitPayments.get(i).label).equals(name)) {
                        return splitPayments.get(i).id;
                    }
                }

                break;

            case nm_:
                for (int i = 0; i < nmList.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(nmList.get(i).name).equals(name)) {
                        return nmList.get(i).id;
                    }
                }

                break;

            case yn_:
                for (int i = 0; i < yesNoList.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(yesNoList.get(i).name).equals(name)) {
                        return yesNoList.get(i).id;
                    }
                }

                break;

            case pzvat_:
                for (int i = 0; i < pzvatList.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(pzvatList.get(i).name).equals(name)) {
                        return pzvatList.get(i).id;
                    }
                }

                break;

            case c2types_:
                for (int i = 0; i < c2types.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(c2types.get(i).name).equals(name)) {
                        return c2types.get(i).id;
                    }
                }

                break;

            case status_:
                for (int i = 0; i < statusList.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(statusList.get(i).name).equals(name)) {
                        return statusList.get(i).id;
                    }
                }

                break;

            case labels_:
                for (int i = 0; i < labels.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(labels.get(i).name).equals(name)) {
                        return labels.get(i).id;
                    }
                }

                break;

            case stcars_:
                // A car is shown as "registration / brand", or by whichever part is present.
                for (int i = 0; i < stCars.size(); i++) {
                    String regNumber = FormatUtils.instance.trimOrEmpty(stCars.get(i).code);
                    String carBrand = FormatUtils.instance.trimOrEmpty(stCars.get(i).name);
                    String fullName;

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
                    if (FormatUtils.instance.trimOrEmpty(customers.get(i).name).equals(name)) {
                        return customers.get(i).id;
                    }
                }

                break;

            case products_:
                for (int i = 0; i < products.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(products.get(i).name).equals(name)) {
                        return products.get(i).id;
                    }
                }

                break;

            case langs_:
                for (int i = 0; i < langs.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(langs.get(i).name).equals(name)) {
                        return langs.get(i).id;
                    }
                }

                break;

            case imports_:
                for (int i = 0; i < imports.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(imports.get(i).name).equals(name)) {
                        return imports.get(i).id;
                    }
                }

                break;

            case reg2countries_:
                for (int i = 0; i < reg2Countries.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(reg2Countries.get(i).name).equals(name)) {
                        return reg2Countries.get(i).id;
                    }
                }

                break;

            case xfpages_:
                for (int i = 0; i < xfPages.size(); i++) {
                    if (FormatUtils.instance.trimOrEmpty(xfPages.get(i).name).equals(name)) {
                        return xfPages.get(i).id;
                    }
                }

                break;

            case proforma_:
                for (int i = 0; i < proformas.size(); i++) {
                    // The joined text is not trimmed as a whole here, so it keeps the " / "
                    // separator with spaces even when name or code is empty.
                    String fullName = FormatUtils.instance.trimOrEmpty(proformas.get(i).name) + " / " + FormatUtils.instance.trimOrEmpty(proformas.get(i).code);

                    if (fullName.equals(name)) {
                        return proformas.get(i).id;
                    }
                }

                break;

            case series_:
                for (int i = 0; i < series.size(); i++) {
                    String fullName = FormatUtils.instance.trimOrEmpty(series.get(i).name);

                    if (fullName.equals(name)) {
                        return series.get(i).id;
                    }
                }

                break;

            case myaccounts_:
                for (int i = 0; i < myAccounts.size(); i++) {
                    // My accounts are matched on the account number, not the name.
                    String fullName = FormatUtils.instance.trimOrEmpty(myAccounts.get(i).number);

                    if (fullName.equals(name)) {
                        return myAccounts.get(i).id;
                    }
                }

                break;

            case exfields_:
                for (int i = 0; i < exFields.size(); i++) {
                    String fullName = FormatUtils.instance.trimOrEmpty(exFields.get(i).name);

                    if (fullName.equals(name)) {
                        return exFields.get(i).id;
                    }
                }

                break;

            case gtu_:
                for (int i = 0; i < gtuList.size(); i++) {
                    String fullName = FormatUtils.instance.trimOrEmpty(gtuList.get(i).name);

                    if (fullName.equals(name)) {
                        return gtuList.get(i).id;
                    }
                }

                break;

            case v7rt_:
                for (int i = 0; i < v7rtList.size(); i++) {
                    String fullName = FormatUtils.instance.trimOrEmpty(v7rtList.get(i).name);

                    if (fullName.equals(name)) {
                        return v7rtList.get(i).id;
                    }
                }

                break;

            case print_:
                for (int i = 0; i < printList.size(); i++) {
                    // Print rows are matched on their title.
                    String fullName = FormatUtils.instance.trimOrEmpty(printList.get(i).title);

                    if (fullName.equals(name)) {
                        return printList.get(i).id;
                    }
                }

                break;

            case deflang_:
                for (int i = 0; i < deflangList.size(); i++) {
                    String fullName = FormatUtils.instance.trimOrEmpty(deflangList.get(i).name);

                    if (fullName.equals(name)) {
                        return deflangList.get(i).id;
                    }
                }

                break;

            case server_:
                for (int i = 0; i < serverList.size(); i++) {
                    String fullName = FormatUtils.instance.trimOrEmpty(serverList.get(i).name);

                    if (fullName.equals(name)) {
                        return serverList.get(i).id;
                    }
                }

                break;
        }

        // Reached by every kind that breaks out of its case without a match, and by kinds with no
        // case at all, such as all_ or defcurr_.
        return defaultValue;
    }

    /**
     * Returns a secondary field of the row, not its display name: dig for document types,
     * shortName for tax rates, symbol for units, note for cost types, taxId for customers,
     * description for products, serial for proformas, country for default languages, name for cars
     * and v7rt, and code for most others. Kinds without a case, or ids with no row, give null.
     */
    public String getNameById(DictionaryKind type, int id) {
        switch (type) {
            case doctypes_:
                for (int i = 0; i < doctypes.size(); i++) {
                    if (doctypes.get(i).id == id) {
                        // Document types give their dig field, which the two-argument findIdByName
                        // compares when mapping back to an id.
                        return FormatUtils.instance.trimOrEmpty(doctypes.get(i).dig);
                    }
                }

                break;

            case taxrates_:
                for (int i = 0; i < taxRates.size(); i++) {
                    if (taxRates.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(taxRates.get(i).shortName);
                    }
                }

                break;

            case units_:
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(units.get(i).symbol);
                    }
                }

                break;

            case regions_:
                for (int i = 0; i < regions.size(); i++) {
                    if (regions.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(regions.get(i).code);
                    }
                }

                break;

            case defcurr_:
                for (int i = 0; i < currencies.size(); i++) {
                    if (currencies.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(currencies.get(i).code);
                    }
                }

                break;

            case c2types_:
                for (int i = 0; i < c2types.size(); i++) {
                    if (c2types.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(c2types.get(i).note);
                    }
                }

                break;

            case stcars_:
                for (int i = 0; i < stCars.size(); i++) {
                    if (stCars.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(stCars.get(i).name);
                    }
                }

                break;

            case customers_:
                for (int i = 0; i < customers.size(); i++) {
                    if (customers.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(customers.get(i).taxId);
                    }
                }

                break;

            case products_:
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(products.get(i).description);
                    }
                }

                break;

            case imports_:
                for (int i = 0; i < imports.size(); i++) {
                    if (imports.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(imports.get(i).code);
                    }
                }

                break;

            case reg2countries_:
                for (int i = 0; i < reg2Countries.size(); i++) {
                    if (reg2Countries.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(reg2Countries.get(i).code);
                    }
                }

                break;

            case langs_:
                for (int i = 0; i < langs.size(); i++) {
                    if (langs.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(langs.get(i).code);
                    }
                }

                break;

            case proforma_:
                for (int i = 0; i < proformas.size(); i++) {
                    if (proformas.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(proformas.get(i).serial);
                    }
                }

                break;

            case series_:
                for (int i = 0; i < series.size(); i++) {
                    if (series.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(series.get(i).code);
                    }
                }

                break;

            case exfields_:
                for (int i = 0; i < exFields.size(); i++) {
                    if (exFields.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(exFields.get(i).code);
                    }
                }

                break;

            case gtu_:
                for (int i = 0; i < gtuList.size(); i++) {
                    if (gtuList.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(gtuList.get(i).code);
                    }
                }

                break;

            case v7rt_:
                for (int i = 0; i < v7rtList.size(); i++) {
                    if (v7rtList.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(v7rtList.get(i).name);
                    }
                }

                break;

            case print_:
                for (int i = 0; i < printList.size(); i++) {
                    if (printList.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(printList.get(i).code);
                    }
                }

                break;

            case deflang_:
                for (int i = 0; i < deflangList.size(); i++) {
                    if (deflangList.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(deflangList.get(i).country);
                    }
                }

                break;

            case server_:
                for (int i = 0; i < serverList.size(); i++) {
                    if (serverList.get(i).id == id) {
                        return FormatUtils.instance.trimOrEmpty(serverList.get(i).code);
                    }
                }

                break;
        }

        return null;
    }

    public double calcGrossWithTax(double amount, int taxRateId) {
        // A tax id with no row leaves the rate at 0, so the amount comes back only rounded.
        double v = 0.0;

        for (int i = 0; i < taxRates.size(); i++) {
            if (taxRates.get(i).id == taxRateId) {
                v = taxRates.get(i).rate;
                break;
            }
        }

        // The rate is clamped to the range 0..1 before it is applied.
        if (v <= 0.0) v = 0.0;
        if (v >= 1.0) v = 1.0;

        // Example: amount 100 with a stored rate of 0.23 gives 100 * 1.23 = 123.00; a stored rate
        // of 23 is first clamped to 1 and gives 200.00.
        double grossAmount = amount * (1.0 + v);

        // The gross amount goes through roundTo with 2 places.
        return FormatUtils.instance.roundTo(grossAmount, 2);
    }

    /**
     * For taxrates_ returns the row's rate; for paytypes_ returns its days field widened to
     * double. Other kinds, and ids with no row, give 0.0.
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
                        return payTypes.get(i).days;
                    }
                }

                break;
        }

        return 0.0;
    }

    /**
     * Maps a kind to its loaded flag. Kinds with no case here, namely all_, print_, deflang_ and
     * server_, report false even after their lists have been built.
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
            // all_ has no flag of its own; use isLoaded() to ask whether the whole set needed by
            // the form is present.
            default:
                return false;
        }
    }

    /**
     * The same object as instance, so code reading either one sees the same lists.
     */
    public static DictionaryLoader sharedInstance = DictionaryLoader.instance;

    public ArrayList<YesNoRow> countries2 = new ArrayList<YesNoRow>();
    public SplitPaymentRow splitPaymentEntry = new SplitPaymentRow();
    public Currency currencyHelper = new Currency();
    public NumberingRow nameHelper = new NumberingRow();
    public YesNoRow yesNoHelper = new YesNoRow();
    public PzVatRow pzVatEntry = new PzVatRow();
    public StatusRow statusEntry = new StatusRow();
    public CostTypeRow c2typeEntry = new CostTypeRow();
    public CarRow stCarEntry = new CarRow();
    public ImportItem importEntry = new ImportItem();

    /**
     * Positional access: i must be between 0 and the list's size minus 1, or ArrayList.get throws
     * IndexOutOfBoundsException. all_ has no list and gives 0 through default.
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
            case yn_:
                return this.yesNoList.get(i).id;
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
     * True only when every kind checked below has its flag set: document types, cost types, cars,
     * pay types, customers, products, tax rates, units, currencies, accounts, employees, extra
     * fields, GTU and v7rt. Kinds such as labels, regions or series do not affect the result.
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

        // A single missing kind is enough to make the result false.
        return validFormData;
    }

    /**
     * Positional: i must be a valid index into customers, or ArrayList.get throws. The result of
     * clone() on that row is returned, not the stored reference.
     */
    public Customer getCustomer(int i) {
        return (Customer) this.customers.get(i).clone();
    }

    /**
     * Returns the goods group's name through trimOrEmpty, or null when no row has the id; the loop
     * stops at the first match.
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
     * Positional counterpart of getProduct: i must be a valid index, and the row's clone() result
     * is returned.
     */
    public Product getProductAt(int i) {
        return (Product) this.products.get(i).clone();
    }

    /**
     * Returns the goods group's code through trimOrEmpty, or null when no row has the id.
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
     * Returns the list position of the first row with this id, or -1 when no row has it or the
     * kind has no case (all_). A position found here is valid for getIdAt only until the kind is
     * loaded again.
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
     * Returns the value field (column c5) of the first proforma with this id, or 0 when none
     * matches.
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
     * parseLabels puts a blank row with id 0 at the top, so once labels are loaded id 0 gives ""
     * rather than null.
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
     * places. Example: totalGrossValue 200 with a flag of 15 gives 200 * 0.15 = 30.00. A flag of 150 is
     * capped to 1 and gives 200.00. A flag of -5 or 0 gives 0.00.
     */
    public double calcDiscount(InvoiceDocument row, int ab_idx) {
        double discount = row.totalGrossValue;
        // Reads through the shared instance rather than this, so the pay types come from the
        // shared loader even when the method runs on another object.
        double rebate = instance.getPaytypeFlag(ab_idx);
        // The pay type's kind field is read as a whole percentage; an unknown pay type id gives 0
        // and so no discount.
        double perc = rebate / 100.0d;

        // percentage clamped to the range 0..1
        double flag = 0;
        if (perc > 0) {
            flag = perc;
        }

        if (flag >= 1)
            flag = 1.0;

        // flag is now between 0 and 1, so the result never exceeds the document's total gross
        // value.
        discount *= flag;

        // turns a negative zero into a positive one
        if (discount == 0) {
            discount = Math.abs(discount);
        }

        // Rounded to 2 places: 199.99 with a flag of 10 gives 19.999, which becomes 20.00.
        return FormatUtils.instance.roundTo(discount, 2);
    }

    /**
     * Returns the label's text field through trimOrEmpty, or null when no row has the id; the
     * blank row parseLabels adds has id 0.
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
     * Unlike the three-argument overload, this one compares code-like fields for many kinds (dig,
     * note, symbol, code) and plain names for others, and returns 0 on no match or at once for
     * kinds without a case. For doctypes_, c2types_, stcars_, units_, gtu_, v7rt_, langs_,
     * imports_, server_ and defcurr_ it compares the same field getNameById returns, so the two
     * map back and forth.
     */
    public int findIdByName(DictionaryKind dictionaryKind, String name)
    {
        // The input is trimmed once; each stored field is trimmed before the exact, case-sensitive
        // comparison.
        name = FormatUtils.instance.trimOrEmpty(name);

        switch (dictionaryKind)
        {
            case doctypes_:
                for (int i = 0; i < doctypes.size();i++)
                {
                    // Document types are asked for by their code ("+FV"), not their display name.
                    String x = FormatUtils.instance.trimOrEmpty(doctypes.get(i).dig);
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

            // GTU entries are matched on the code, the text getNameById gives for them.
            case gtu_:
                for (int i = 0; i < gtuList.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(gtuList.get(i).code);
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
                    // Cost types are asked for by their code ("+KF"), the text getNameById gives.
                    String x = FormatUtils.instance.trimOrEmpty(c2types.get(i).note);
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
                    // Units are matched on their symbol, so getDefaultUnitId finds a unit by the
                    // symbol "szt.", not by its name.
                    String x = FormatUtils.instance.trimOrEmpty(units.get(i).symbol);
                    boolean found = x.equals(name);

                    if (found)
                        return units.get(i).id;
                }
                break;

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
                // The app.server setting holds a server's code, and that is what is looked up.
                for (int i = 0; i < serverList.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(serverList.get(i).code);
                    boolean found = x.equals(name);

                    if (found)
                        return serverList.get(i).id;
                }
                break;

            case defcurr_:
                for (int i = 0; i < currencies.size();i++)
                {
                    String x = FormatUtils.instance.trimOrEmpty(currencies.get(i).code);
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
                    String x = FormatUtils.instance.trimOrEmpty(langs.get(i).code);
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
                    // Import types are asked for by their code ("WNT"), the text getNameById gives.
                    String x = FormatUtils.instance.trimOrEmpty(imports.get(i).code);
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

            default:
                // Kinds with no case return 0 here directly, the same value a search without a
                // match returns below.
                return 0;
        }
        return 0;
    }

    /**
     * Runs loadDictionary with only the kind and param. The page format and indexes, the fragment
     * and the list view are all passed as null.
     */
    public void update(int param, DictionaryKind action)
    {
        // update(1, kind) sends a request or builds a local list; update(0, kind) parses the
        // stored reply. A send through here stores null as adapter and list view, so a later parse
        // does not refresh any screen.
        loadDictionary(param, action, null, null, null, null);
    }

    /**
     * With i of 1 or more the row's altRate is returned, otherwise its baseRate; 0 when no tax row
     * has the id. Example: getTaxRate(5, 0) gives the baseRate of the row with id 5, getTaxRate(5,
     * 1) its altRate.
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
                // Any i from 1 upward selects altRate, so 1 and 7 behave the same.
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
     * Same path as update, but passes the fragment and list view on; the page format and indexes
     * stay null.
     */
    public void loadIntoView(int param, DictionaryKind action, BaseFragment scanFragment, ListView listView)
    {
        // With param 1 or more the fragment and list view are kept, and the parse phase that
        // follows the reply repopulates the list if the fragment is a SettingsFragment.
        loadDictionary(param, action, null, null, scanFragment, listView);
    }

    /**
     * Compares the trimmed document type, case-sensitively, with each series' code (its type). It
     * returns a boolean, so a series with id 0 is still reported as present.
     */
    public boolean hasSeries(String name) {
        // The input is trimmed, and each series code is trimmed before the exact comparison, so "
        // FV " and "FV" match but "fv" does not.
        name = FormatUtils.instance.trimOrEmpty(name);

        for (int i = 0; i < series.size(); i++) {
            String t = FormatUtils.instance.trimOrEmpty(series.get(i).code);

            if (t.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The only wrapper that passes a page format and index list, so xfpages_ must be built through
     * it with param 1 or more; the other wrappers pass null, which the xfpages_ branch
     * dereferences.
     */
    public void fillList(int param, DictionaryKind action, String action2, List<Integer> arr) {
        loadDictionary(param, action, action2, arr, null, null);
    }

    /**
     * Returns the unit's unitName field through trimOrEmpty, or null when no unit has the id; the
     * loop stops at the first match.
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



	public CountryRow currentSharedState2;
	public ProductTypeRow currentAppState2;
	public TaxFormRow currentTaxForm;
	public VatPayerRow currentAppState3;
	public SplitPaymentRow currentSharedState3;
	public Currency currentDictRecord;
	public StatusRow currentDictItem;
	public LabelRow currentOptionItem;
	public CostTypeRow currentListItem;
	public CarRow currentSharedState;
	public LangItem currentDictValue;
	public ImportItem currentChoiceItem;
	public MyAccountRow currentNameHolder;
	public ExtraFieldRow currentItemHolder;
	public GtuRow currentDictOption;
	public ProcedureCodeRow currentGroupRow;
	public RegisterCountryRow currentAppState;


	/**
	 * Placeholder rows whose ids the send phase sets back to 0 on every call of loadDictionary
	 * with a state of 1 or more.
	 */
	public DocTypeRow emptyDocType = new DocTypeRow();
	public TaxRateRow emptyTaxRate = new TaxRateRow();
	public BankAccount emptyAccount = new BankAccount();
	public Seller emptyEmployee = new Seller();
	public SessionState emptyGroupCu = new SessionState();
	public GoodsGroupRow emptyGroupGs = new GoodsGroupRow();
	public PayTypeRow emptyPayType = new PayTypeRow();
	public Unit emptyUnit = new Unit();
	public CountryRow emptyCountry = new CountryRow();
	public RegionRow emptyRegion = new RegionRow();
	public PzVatRow emptyPzVat = new PzVatRow();
	public StatusRow emptyStatus = new StatusRow();
	public LabelRow emptyLabelRow = new LabelRow();
	public CostTypeRow emptyCostType = new CostTypeRow();
	public CarRow emptyCar = new CarRow();
	public ImportItem emptyImport = new ImportItem();
	public ExtraFieldRow emptyExtraField = new ExtraFieldRow();
	public GtuRow emptyGtu = new GtuRow();
	public ProcedureCodeRow emptyProcedureCode = new ProcedureCodeRow();
	public Customer emptyCustomer = new Customer();
	public Product emptyProduct = new Product();


	/**
	 * Request id for v7rt, kept apart from the other ids but used the same way: the send phase
	 * writes it and the v7rt_ parse branch reads the reply with it.
	 */
	public int v7rtId = 0;

	/**
	 * With uiState >= 1 the adapter and list view are also kept; the later parse call uses them to
	 * refresh the list. A parse call without an earlier send call on this instance finds every id
	 * at 0 and no adapter.
	 */
	public void loadDictionary(
			int uiState, DictionaryKind dictType, String xfPageFormat, List<Integer> xfPageIndexes, BaseFragment adapter, ListView lv) {

		// uiState >= 1 sends the requests; otherwise the stored replies are parsed
		if (uiState >= 1) {
			// These two are replaced on every send, even with nulls from update or fillList, and
			// read by the parse phase when the reply comes back.
			this.adapter = adapter;
			this.listView = lv;
			// The placeholders are reset before any request goes out, whatever the kind.
			this.emptyDocType.id = 0;
			this.emptyCostType.id = 0;
			this.emptyCar.id = 0;
			this.emptyTaxRate.id = 0;
			this.emptyAccount.id = 0;
			this.emptyEmployee.id = 0;
			this.emptyGroupCu.id = 0;
			this.emptyGroupGs.id = 0;
			this.emptyPayType.id = 0;
			this.emptyUnit.id = 0;
			this.emptyProduct.id = 0;
			this.emptyCustomer.id = 0;
			this.emptyPzVat.id = 0;
			this.emptyStatus.id = 0;
			this.emptyLabelRow.id = 0;
			this.emptyImport.id = 0;
			this.emptyRegion.id = 0;
			this.emptyExtraField.id = 0;
			this.emptyGtu.id = 0;
			this.emptyProcedureCode.id = 0;

			String dictDownloadReqBody;

			// A fresh ApiTask per call. register ties this loader and a tag to the task and
			// returns the id under which the reply is later fetched; the tag is also what
			// onResponse switches on, so a tag changed here must be changed there too.
			ApiTask dictTask = new ApiTask();
			// Language and country codes go out with most dictionary requests; the my accounts,
			// series, proforma, customers, products, regions, reg2countries, def_currencies,
			// pzvat, GTU, extra field and v7rt requests are sent without them.
			String langCode = FormatUtils.StringUtil.getLanguageCode();
			String countryCode = FormatUtils.StringUtil.getCountryCode();

			switch (dictType) {
				case labels_:
					// The columns listed fix the order of the c1, c2, ... keys in each reply row,
					// which the matching parser reads by position.
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"labels\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,color,pk\"}";
					// The id is stored before execute, so it is in place however soon the reply
					// arrives.
					labelsId = dictTask.register(this, "dict.labels");
					// The first argument names the endpoint: customers and products go to their
					// own endpoints, reg2countries to register, and every other request to
					// dictionaries.
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case taxrates_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"taxrates\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,symbol,value,pv1,pv0,inc,cst,ord,pvrn\"}";
					taxratesId = dictTask.register(this, "dict.taxrates");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case doctypes_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"doctypes\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\"}";
					doctypesId = dictTask.register(this, "dict.doctypes");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case c2types_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"c2types\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\"}";
					c2typesId = dictTask.register(this, "dict.c2types");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case stcars_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"stcars\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,priv,leasing,cartype,carname,carnr\"}";
					stcarsId = dictTask.register(this, "dict.stcars");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case accounts_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"accounts\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,bank,account,swift,flag_def,flag_vat,flag_curr\"}";
					accountsId = dictTask.register(this, "dict.accounts");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case myaccounts_:
					// No column list is sent for my accounts; parseMyAccounts reads c1 to c3 from
					// whatever the reply holds.
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"myaccounts\"}";
					myaccountsId = dictTask.register(this, "dict.myaccounts");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case series_:
					// Sorted by id, and parseSeries then puts its built-in default series with id
					// 0 in front of these rows.
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"series\", \"columns\":\"id,del,type2,name2,format2,nm2\", \"sortby\":\"id\"}";
					seriesId = dictTask.register(this, "dict.series");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case proforma_:
					// Rows come back newest first by date_make, then by id, and parseProforma
					// keeps that order.
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"proforma\", \"columns\":\"id,type2,number_txt,date_make,customer_id,customer_txt,customer_taxid\", \"sortby\":\"date_make desc, id desc\"}";
					proformaId = dictTask.register(this, "dict.proforma");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case employees_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"employees\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,fname,sname\"}";
					employeesId = dictTask.register(this, "dict.employees");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case customers_:
					// Newest customers first by id; the customers_ parse branch keeps the order.
					dictDownloadReqBody = "{\"action\":\"list\", \"columns\":\"id,name,street,code,city,country,taxid,p2account,p2account_vat\", \"sortby\":\"id desc\"}";
					customersId = dictTask.register(this, "dict.customers");
					// Customers are requested from their own endpoint and parsed inline in the
					// parse phase, without cacheResponse.
					dictTask.execute(new String[] { "customers", dictDownloadReqBody });
					break;
				case products_:
					dictDownloadReqBody = "{\"action\":\"list\", \"columns\":\"id,type,name,symbol,prcode,cncode,desc,gtuid,gtucode,vatsm,unitsm,pnetto,pbrutto,currency\", \"sortby\":\"id asc\"}";
					// The products request id is kept in productsId, and the parse phase reads
					// the reply with that field. The two must change together.
					productsId = dictTask.register(this, "dict.products");
					dictTask.execute(new String[] { "products", dictDownloadReqBody });
					break;
				case groupgs_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"groupgs\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,description\"}";
					groupgsId = dictTask.register(this, "dict.groupgs");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case groupcu_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"groupcu\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,description\"}";
					groupcuId = dictTask.register(this, "dict.groupcu");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case paytypes_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"paytypes\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,term,percent,transfer,tdays\"}";
					paytypesId = dictTask.register(this, "dict.paytypes");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case countries_:
					// Built locally and at once from countries_array, with no request and no reply
					// to parse.
					loadCountries();
					break;
				case units_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"units\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,symbol,format\"}";
					// The units request id is kept in unitsId, and the parse phase reads
					// it from there.
					unitsId = dictTask.register(this, "dict.units");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case regions_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"regions\", \"columns\":\"id,del,short,name\"}";
					regionsId = dictTask.register(this, "dict.regions");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case imports_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"costs_import\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\"}";
					importsId = dictTask.register(this, "dict.imports");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case langs_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"languages\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\"}";
					langsId = dictTask.register(this, "dict.langs");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case reg2countries_:
					// Sent to the register endpoint with only an action; the reply is parsed by
					// parseReg2Countries, which also accepts rows nested under a reg2countries
					// key.
					String reg2RegisterReqBody = "{\"action\":\"reg2countries\"}";
					// The reg2countries id is kept in reg2countriesId, and the parse phase reads it from
					// there.
					reg2countriesId = dictTask.register(this, "dict.reg2countries");
					dictTask.execute(new String[] { "register", reg2RegisterReqBody });
					break;
				case split_p_:
					// Local builders like this one fill the list synchronously, so it is ready as
					// soon as this call returns.
					loadSplitPayments();
					break;
				case defcurr_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"def_currencies\"}";
					defcurrId = dictTask.register(this, "dict.defcurr");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case nm_:
					loadNames();
					break;
				case yn_:
					loadYesNoOptions();
					break;
				case status_:
					loadStatuses();
					break;
				case xfpages_:
					// Built locally from the caller's index list: entries below 1 are skipped and
					// the rest are numbered in order by replacing {0} in the format. Example:
					// indexes [0, 5, 7] with "Page {0}" give id 5 named "Page 1" and id 7 named
					// "Page 2". Both arguments must be non-null on this path.
					xfPages.clear();
					int effectivePageCount = 0;
					for (int pageIdx = 0; pageIdx < xfPageIndexes.size(); pageIdx++) {
						this.currentXfPage = new XfPage();
						this.currentXfPage.id = xfPageIndexes.get(pageIdx).intValue();
						if (this.currentXfPage.id >= 1) {
							effectivePageCount++;
							// effectivePageCount counts only the kept pages, so the numbering has
							// no gaps where indexes below 1 were skipped.
							this.currentXfPage.name = xfPageFormat.replace("{0}", Integer.toString(effectivePageCount)).trim();
							xfPages.add(this.currentXfPage);
						}
					}
					break;
				case pvat_:
					loadPvat();
					break;
				case ptax_:
					loadTaxEntries();
					break;
				case ptypes_:
					loadProductTypes();
					break;
				case pzvat_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"pzvat\"}";
					pzvatId = dictTask.register(this, "dict.pzvat");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case all_:
					// One combined request whose reply carries many kinds at once; the all_ parse
					// branch splits it into its sections.
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"all\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\"}";
					allDictId = dictTask.register(this, "dict.all");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case gtu_:
					// These requests use the dictionary name as the action itself, with no what
					// key.
					dictDownloadReqBody = "{\"action\":\"gtu\", \"columns\":\"id,del,code,description,tu\" }";
					gtuId = dictTask.register(this, "dict.gtu");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case exfields_:
					dictDownloadReqBody = "{\"action\":\"exfields\", \"columns\":\"id,del,fcode,fname,fdesc\" }";
					exfieldsId = dictTask.register(this, "dict.exfields");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case v7rt_:
					dictDownloadReqBody = "{\"action\":\"v7rt\", \"columns\":\"id,del,code,description,type\" }";
					v7rtId = dictTask.register(this, "dict.v7rt");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case print_:
					loadPrintTypes();
					break;
				case deflang_:
					loadLanguages();
					break;
				case server_:
					loadServers();
					break;
				// Kinds with no case, such as all_ on the parse side or unknown values, send
				// nothing here.
				default:
					break;
			}
		} else {

			// Each branch fetches the reply stored under the id saved by the send phase; a null
			// reply leaves that kind's list and flag unchanged.
			String jsonRaw;

			// Every branch except my accounts, customers and products passes the raw reply through
			// cacheResponse before parsing it.
			try {
				switch (dictType) {
					case langs_:
						jsonRaw = AppController.defaultInstance.getResponse(this.langsId);
						if (jsonRaw != null) {
							// The flag takes the parser's result, so a reply that fails to parse
							// sets it back to false while the list may keep rows from an earlier
							// load.
							langsLoaded = parseLanguages(cacheResponse("api.dict.langs", jsonRaw));
						}
						break;
					case labels_:
						jsonRaw = AppController.defaultInstance.getResponse(this.labelsId);
						if (jsonRaw != null) {
							labelsLoaded = parseLabels(cacheResponse("api.dict.labels", jsonRaw));
						}
						break;
					case taxrates_:
						jsonRaw = AppController.defaultInstance.getResponse(this.taxratesId);
						if (jsonRaw != null) {
							// Tax-rate success is recorded in taxRatesLoaded, the same flag the all_
							// branch sets.
							taxRatesLoaded = parseTaxRates(cacheResponse("api.dict.taxrates", jsonRaw));
						}
						break;
					case doctypes_:
						jsonRaw = AppController.defaultInstance.getResponse(this.doctypesId);
						if (jsonRaw != null) {
							doctypesLoaded = parseDocTypes(cacheResponse("api.dict.doctypes", jsonRaw));
						}
						break;
					case c2types_:
						jsonRaw = AppController.defaultInstance.getResponse(this.c2typesId);
						if (jsonRaw != null) {
							c2typesLoaded = parseC2Types(cacheResponse("api.dict.c2types", jsonRaw));
						}
						break;
					case stcars_:
						jsonRaw = AppController.defaultInstance.getResponse(this.stcarsId);
						if (jsonRaw != null) {
							stcarsLoaded = parseStCars(cacheResponse("api.dict.stcars", jsonRaw));
						}
						break;
					case accounts_:
						jsonRaw = AppController.defaultInstance.getResponse(this.accountsId);
						if (jsonRaw != null) {
							accountsLoaded = parseAccounts(cacheResponse("api.dict.accounts", jsonRaw));
						}
						break;
					case myaccounts_:
						jsonRaw = AppController.defaultInstance.getResponse(this.myaccountsId);
						if (jsonRaw != null) {
							// My accounts are parsed straight from the raw reply, without
							// cacheResponse, so they are neither checked nor stored.
							myAccountsLoaded = parseMyAccounts(jsonRaw);
						}
						break;
					case series_:
						jsonRaw = AppController.defaultInstance.getResponse(this.seriesId);
						if (jsonRaw != null) {
							seriesLoaded = parseSeries(cacheResponse("api.dict.series", jsonRaw));
						}
						break;
					case proforma_:
						jsonRaw = AppController.defaultInstance.getResponse(this.proformaId);
						if (jsonRaw != null) {
							proformaLoaded = parseProforma(cacheResponse("api.dict.proforma", jsonRaw));
						}
						break;
					case employees_:
						jsonRaw = AppController.defaultInstance.getResponse(this.employeesId);
						if (jsonRaw != null) {
							employeesLoaded = parseEmployees(cacheResponse("api.dict.employees", jsonRaw));
						}
						break;
					case customers_: {
						jsonRaw = AppController.defaultInstance.getResponse(this.customersId);
						if (jsonRaw != null) {
							// Parsed inline. A reply without a rows array throws to the outer
							// catch before the list is cleared, so the old customers stay.
							JSONObject json = new JSONObject(jsonRaw);
							JSONArray jsonArr = json.getJSONArray("rows");

							// From here on each c-column maps to one field, and a missing or
							// mistyped column falls back to 0 or an empty string on its own,
							// without dropping the row.
							customers.clear();
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = jsonArr.getJSONObject(i);
								this.currentCustomer = new Customer();
								try {
									this.currentCustomer.id = obj.getInt("c1");
								} catch (final Exception e) {
									this.currentCustomer.id = 0;
								}
								try {
									this.currentCustomer.name = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c2"));
								} catch (final Exception e1) {
									this.currentCustomer.name = "";
								}
								try {
									this.currentCustomer.street = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c3"));
								} catch (final Exception e1) {
									this.currentCustomer.street = "";
								}
								try {
									this.currentCustomer.postalCode = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c4"));
								} catch (final Exception e1) {
									this.currentCustomer.postalCode = "";
								}
								try {
									this.currentCustomer.city = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c5"));
								} catch (final Exception e1) {
									this.currentCustomer.city = "";
								}
								try {
									this.currentCustomer.country = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c6"));
								} catch (final Exception e1) {
									this.currentCustomer.country = "";
								}
								try {
									this.currentCustomer.taxId = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c7"));
								} catch (final Exception e1) {
									this.currentCustomer.taxId = "";
								}
								try {
									this.currentCustomer.p2Account = obj.getInt("c8");
								} catch (final Exception e) {
									this.currentCustomer.p2Account = 0;
								}
								try {
									this.currentCustomer.p2AccountVat = obj.getInt("c9");
								} catch (final Exception e) {
									this.currentCustomer.p2AccountVat = 0;
								}
								// Rows with an id below 1 are dropped; there is no deletion filter
								// for customers.
								if (this.currentCustomer.id >= 1) {
									customers.add(this.currentCustomer);
								}
							}
							// Set even when the reply holds no rows, in which case the list is
							// empty but counted as loaded.
							customersLoaded = true;
						}
						break;
					}
					case products_: {
						// The reply is read with productsId, the field that received the
						// products request id.
						jsonRaw = AppController.defaultInstance.getResponse(this.productsId);
						if (jsonRaw != null) {
							// Same shape as the customers branch: a reply without rows throws to
							// the outer catch and the product list stays as it was.
							JSONObject json = new JSONObject(jsonRaw);
							JSONArray jsonArr = json.getJSONArray("rows");

							products.clear();
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = jsonArr.getJSONObject(i);
								this.currentProduct = new Product();
								try {
									this.currentProduct.id = obj.getInt("c1");
								} catch (final Exception e) {
									this.currentProduct.id = 0;
								}
								try {
									this.currentProduct.type = obj.getInt("c2");
								} catch (final Exception e) {
									this.currentProduct.type = 0;
								}
								try {
									this.currentProduct.name = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c3"));
								} catch (final Exception e1) {
									this.currentProduct.name = "";
								}
								try {
									this.currentProduct.symbol = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c4"));
								} catch (final Exception e1) {
									this.currentProduct.symbol = "";
								}
								try {
									this.currentProduct.prCode = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c5"));
								} catch (final Exception e1) {
									this.currentProduct.prCode = "";
								}
								try {
									this.currentProduct.cnCode = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c6"));
								} catch (final Exception e1) {
									this.currentProduct.cnCode = "";
								}
								try {
									this.currentProduct.description = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c7"));
								} catch (final Exception e1) {
									this.currentProduct.description = "";
								}
								try {
									this.currentProduct.gtuId = obj.getInt("c8");
								} catch (final Exception e) {
									this.currentProduct.gtuId = 0;
								}
								try {
									this.currentProduct.gtuCode = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c9"));
								} catch (final Exception e1) {
									this.currentProduct.gtuCode = "";
								}
								try {
									this.currentProduct.vatSymbol = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c10"));
								} catch (final Exception e1) {
									this.currentProduct.vatSymbol = "";
								}
								try {
									this.currentProduct.unitSymbol = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c11"));
								} catch (final Exception e1) {
									this.currentProduct.unitSymbol = "";
								}
								try {
									// Prices are read as doubles; a missing price becomes 0.0
									// rather than dropping the row.
									this.currentProduct.netPrice = obj.getDouble("c12");
								} catch (final Exception e) {
									this.currentProduct.netPrice = 0.0d;
								}
								try {
									this.currentProduct.grossPrice = obj.getDouble("c13");
								} catch (final Exception e) {
									this.currentProduct.grossPrice = 0.0d;
								}
								try {
									this.currentProduct.currency = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c14"));
								} catch (final Exception e1) {
									this.currentProduct.currency = "";
								}
								// Only products with an id of 1 or more are kept; getProduct
								// likewise never finds an id below 1.
								if (this.currentProduct.id >= 1) {
									products.add(this.currentProduct);
								}
							}
							productsLoaded = true;
						}
						break;
					}
					case groupgs_:
						jsonRaw = AppController.defaultInstance.getResponse(this.groupgsId);
						if (jsonRaw != null) {
							groupGsLoaded = parseGroupGs(cacheResponse("api.dict.groupgs", jsonRaw));
						}
						break;
					case groupcu_:
						jsonRaw = AppController.defaultInstance.getResponse(this.groupcuId);
						if (jsonRaw != null) {
							// The groupcu result is stored in groupCuLoaded, in the all_ branch too.
							groupCuLoaded = parseGroupCu(cacheResponse("api.dict.groupcu", jsonRaw));
						}
						break;
					case paytypes_:
						jsonRaw = AppController.defaultInstance.getResponse(this.paytypesId);
						if (jsonRaw != null) {
							payTypesLoaded = parsePayTypes(cacheResponse("api.dict.paytypes", jsonRaw));
						}
						break;
					case units_:
						jsonRaw = AppController.defaultInstance.getResponse(this.unitsId);
						if (jsonRaw != null) {
							unitsLoaded = parseUnits(cacheResponse("api.dict.units", jsonRaw));
						}
						break;
					case imports_:
						jsonRaw = AppController.defaultInstance.getResponse(this.importsId);
						if (jsonRaw != null) {
							importsLoaded = parseImports(cacheResponse("api.dict.imports", jsonRaw));
						}
						break;
					case reg2countries_:
						jsonRaw = AppController.defaultInstance.getResponse(this.reg2countriesId);
						if (jsonRaw != null) {
							reg2countriesLoaded = parseReg2Countries(cacheResponse("api.dict.reg2countries", jsonRaw));
						}
						break;
					case regions_:
						jsonRaw = AppController.defaultInstance.getResponse(this.regionsId);
						if (jsonRaw != null) {
							regionsLoaded = parseRegions(cacheResponse("api.dict.regions", jsonRaw));
						}
						break;
					case defcurr_:
						jsonRaw = AppController.defaultInstance.getResponse(this.defcurrId);
						if (jsonRaw != null) {
							defCurrLoaded = parseDefCurrencies(cacheResponse("api.dict.defcurr", jsonRaw));
						}
						break;
					case pzvat_:
						jsonRaw = AppController.defaultInstance.getResponse(this.pzvatId);
						if (jsonRaw != null) {
							pzvatLoaded = parsePzVat(cacheResponse("api.dict.pzvat", jsonRaw));
						}
						break;
					case exfields_:
						jsonRaw = AppController.defaultInstance.getResponse(this.exfieldsId);
						if (jsonRaw != null) {
							exFieldsLoaded = parseExFields(cacheResponse("api.dict.exfields", jsonRaw));
						}
						break;
					case gtu_:
						jsonRaw = AppController.defaultInstance.getResponse(this.gtuId);
						if (jsonRaw != null) {
							gtuLoaded = parseGtu(cacheResponse("api.dict.gtu", jsonRaw));
						}
						break;
					case v7rt_:
						jsonRaw = AppController.defaultInstance.getResponse(this.v7rtId);
						if (jsonRaw != null) {
							v7rtLoaded = parseV7rt(cacheResponse("api.dict.v7rt", jsonRaw));
						}
						break;
					case all_: {
						jsonRaw = AppController.defaultInstance.getResponse(this.allDictId);
						if (jsonRaw != null) {
							// cacheResponse keeps a reply whose token matches; one that doesn't gives
							// way to the cached copy. A malformed one, with none cached, throws here
							// and nothing changes.
							JSONObject json = new JSONObject(cacheResponse("api.dict.all", jsonRaw));
							// Both tokens start empty, so a reply missing one of them still
							// reaches the comparison below instead of throwing.
							String token2ut = "";
							String token2md = "";
							String token2md5;
							int err = 0;

							try {
								token2ut = json.getString("token2ut");
							} catch (final JSONException e) {
							}
							try {
								token2md = json.getString("token2md");
							} catch (final JSONException e) {
							}
							// The hash of token2ut is compared with token2md after all sections
							// are parsed; a mismatch triggers the second pass below.
							token2md5 = FormatUtils.md5(token2ut);

							// Each section is read as a string and handed to its parser. A missing
							// section throws here, adds to err and leaves its flag unchanged; a
							// section that is present but does not parse sets its flag to false
							// without counting as an error.
							try {
								doctypesLoaded = parseDocTypes(json.getString("doctypes"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								c2typesLoaded = parseC2Types(json.getString("c2types"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								stcarsLoaded = parseStCars(json.getString("stcars"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								taxRatesLoaded = parseTaxRates(json.getString("taxrates"));
							} catch (final JSONException e1) {
								err++;
							}
							try {
								accountsLoaded = parseAccounts(json.getString("accounts"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								employeesLoaded = parseEmployees(json.getString("employees"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								groupCuLoaded = parseGroupCu(json.getString("groupcu"));
							} catch (final JSONException e2) {
								err++;
							}
							try {
								groupGsLoaded = parseGroupGs(json.getString("groupgs"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								labelsLoaded = parseLabels(json.getString("labels"));
							} catch (final JSONException e3) {
								err++;
							}
							try {
								payTypesLoaded = parsePayTypes(json.getString("paytypes"));
							} catch (final JSONException e1) {
								err++;
							}
							try {
								unitsLoaded = parseUnits(json.getString("units"));
							} catch (final JSONException e1) {
								err++;
							}
							try {
								// Currencies live under def_currencies in the combined reply,
								// while their own request uses the defcurr tag and the
								// api.dict.defcurr cache key.
								defCurrLoaded = parseDefCurrencies(json.getString("def_currencies"));
							} catch (final JSONException e) {
								err++;
							}
							try {
								pzvatLoaded = parsePzVat(json.getString("pzvat"));
							} catch (final JSONException e5) {
								err++;
							}
							try {
								langsLoaded = parseLanguages(json.getString("languages"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								importsLoaded = parseImports(json.getString("costs_import"));
							} catch (final JSONException e5) {
								err++;
							}
							try {
								proformaLoaded = parseProforma(json.getString("proforma"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								seriesLoaded = parseSeries(json.getString("series"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								myAccountsLoaded = parseMyAccounts(json.getString("myaccounts"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								regionsLoaded = parseRegions(json.getString("regions"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								exFieldsLoaded = parseExFields(json.getString("exfields"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								gtuLoaded = parseGtu(json.getString("gtu"));
							} catch (final JSONException e6) {
								err++;
							}
							try {
								v7rtLoaded = parseV7rt(json.getString("v7rt"));
							} catch (final JSONException e6) {
								err++;
							}

							// A token hash mismatch or a missing section means the data is parsed again
							// and the stored copy is dropped
							if (!token2md5.equals(token2md) || err > 0 ) {
								// Removes the stored combined reply, so a later combined reply
								// that fails cacheResponse's check has no stored copy to fall back
								// on. The sections are then parsed once more from the same object.
								PrefStore.instance.remove(null, "api.dict.all");
								try {
									doctypesLoaded = parseDocTypes(json.getString("doctypes"));
								} catch (final JSONException e) {
								}
								try {
									c2typesLoaded = parseC2Types(json.getString("c2types"));
								} catch (final JSONException e) {
								}
								try {
									stcarsLoaded = parseStCars(json.getString("stcars"));
								} catch (final JSONException e) {
								}
								try {
									taxRatesLoaded = parseTaxRates(json.getString("taxrates"));
								} catch (final JSONException e1) {
								}
								try {
									accountsLoaded = parseAccounts(json.getString("accounts"));
								} catch (final JSONException e) {
								}
								try {
									employeesLoaded = parseEmployees(json.getString("employees"));
								} catch (final JSONException e) {
								}
								try {
									groupCuLoaded = parseGroupCu(json.getString("groupcu"));
								} catch (final JSONException e2) {
								}
								try {
									groupGsLoaded = parseGroupGs(json.getString("groupgs"));
								} catch (final JSONException e) {
								}
								try {
									labelsLoaded = parseLabels(json.getString("labels"));
								} catch (final JSONException e3) {
								}
								try {
									payTypesLoaded = parsePayTypes(json.getString("paytypes"));
								} catch (final JSONException e1) {
								}
								try {
									unitsLoaded = parseUnits(json.getString("units"));
								} catch (final JSONException e1) {
								}
								try {
									defCurrLoaded = parseDefCurrencies(json.getString("def_currencies"));
								} catch (final JSONException e) {
								}
								try {
									pzvatLoaded = parsePzVat(json.getString("pzvat"));
								} catch (final JSONException e5) {
								}
								try {
									langsLoaded = parseLanguages(json.getString("languages"));
								} catch (final JSONException e6) {
								}
								try {
									importsLoaded = parseImports(json.getString("costs_import"));
								} catch (final JSONException e5) {
								}
								try {
									proformaLoaded = parseProforma(json.getString("proforma"));
								} catch (final JSONException e6) {
								}
								try {
									seriesLoaded = parseSeries(json.getString("series"));
								} catch (final JSONException e6) {
								}
								try {
									myAccountsLoaded = parseMyAccounts(json.getString("myaccounts"));
								} catch (final JSONException e6) {
								}
								try {
									regionsLoaded = parseRegions(json.getString("regions"));
								} catch (final JSONException e6) {
								}
								try {
									exFieldsLoaded = parseExFields(json.getString("exfields"));
								} catch (final JSONException e6) {
								}
								try {
									gtuLoaded = parseGtu(json.getString("gtu"));
								} catch (final JSONException e6) {
								}
								// Outside a try: a missing v7rt section here throws to the outer
								// catch, which ends the switch; the list refresh below still runs.
								v7rtLoaded = parseV7rt(json.getString("v7rt"));
							}
						}
						break;
					}
					default:
						break;
				}
			} catch (final JSONException e1) {
			}

			// A JSONException from any branch ends the switch without a message and lands here.
			// Refresh happens only when the last send stored both a fragment and a list view.
			if (this.adapter != null && this.listView != null) {
				// The class must be exactly SettingsFragment; a subclass fails equals and its list
				// is not repopulated.
				if (this.adapter.getClass().equals(SettingsFragment.class)) {
					((SettingsFragment) this.adapter).populateList(this.listView, dictType);
				}
			}
		}
	}

    public ProductTypeRow currentProductType;
    public Unit currentUnitRow;
    public PayTypeRow currentPayTypeRow;

    public ArrayList<GoodsGroupRow> itemGroups = new ArrayList<>();
    public ArrayList<ImportItem> imports = new ArrayList<>();
    public ArrayList<ProcedureCodeRow> groups = new ArrayList<>();

    public ProformaRow unitHolder = new ProformaRow();
    public SeriesRow unitHolder2 = new SeriesRow();
    public MyAccountRow nameHolder = new MyAccountRow();
    public Customer customer = new Customer();

    public boolean languagesLoaded = false;


    /**
     * Returns the unit's format field after clean, or null when no unit has the id.
     */
    public String getUnitFormat(int id) {
        for (int i=0; i<units.size(); i++) {
            if (units.get(i).id==id) return FormatUtils.instance.clean(units.get(i).format);
        }
        return null;
    }

    /**
     * Runs the parse phase only: it reads the reply stored under the kind's last request id and
     * sends nothing.
     */
    public void load(DictionaryKind kind) {
        update(0,kind);
    }

    /**
     * Returns the unit's symbol after clean, or null when no unit has the id.
     */
    public String getUnitSymbol(int id) {
        for (int i=0; i<units.size(); i++) {
            if (units.get(i).id==id) return FormatUtils.instance.clean(units.get(i).symbol);
        }
        return null;
    }

    /**
     * The context is stored before anything else because the local builders and parseSeries read
     * resources from it. Flags are cleared, then the all_ request and separate requests for
     * regions, pzvat, customers, products and imports go out, while countries, ptypes, ptax, pvat,
     * split_p, nm, yn and status are built on the spot. The built lists are ready on return; the
     * requested ones become loaded only when their replies arrive through onResponse.
     */
    public void initialize(Context context) {
        this.context = context;
        resetLoadedFlags();
        // The combined all_ reply fills document types, tax rates, accounts, employees, groups,
        // labels, pay types, units, currencies, pzvat, languages, imports, proformas, series, my
        // accounts, regions, extra fields, GTU and v7rt in one go.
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
     * Searches the groups list and returns the count field of the first row with this id, or 0
     * when none matches.
     */
    public int getCountById(int id) {
        for (int i=0; i<groups.size(); i++) {
            if (groups.get(i).id==id) return groups.get(i).count;
        }
        return 0;
    }

    /**
     * Without a context it returns before clearing, so the list and countriesLoaded stay as they
     * were.
     */
    public void loadCountries() {
        if (context==null) return;

        String[] countries = context.getResources().getStringArray(R.array.countries_array);
        this.countries.clear();

        for (int i=0; i<countries.length; i++) {
            currentCountry = new CountryRow();
            // Country ids start at 1, not 0 as in the other array builders: the first entry of
            // countries_array has id 1.
            currentCountry.id = i+1;
            currentCountry.state = 0;
            currentCountry.name = FormatUtils.instance.clean(countries[i]);
            this.countries.add(currentCountry);
        }
        countriesLoaded = true;
    }

    /**
     * Searches the groups list; returns "" rather than null when no row has the id, so callers can
     * use the result as text directly.
     */
    public String getLabelById(int id) {
        for (int i=0; i<groups.size(); i++) {
            if (groups.get(i).id==id) return groups.get(i).label;
        }
        return "";
    }

    /**
     * Builds three fixed rows with index 1 to 3 and titles SYS, PL and EN, their notes from
     * resources. context must be set, and the method returns true in every case.
     */
    public final boolean loadLanguages() {
        deflangList.clear();
        DefaultLanguageRow a1 = new DefaultLanguageRow();
        a1.index = 1;
        a1.title = "SYS";
        a1.note = context.getResources().getString(R.string.dict_title_def_lang_sys);
        deflangList.add(a1);
        DefaultLanguageRow a2 = new DefaultLanguageRow();
        a2.index = 2;
        a2.title = "PL";
        a2.note = context.getResources().getString(R.string.dict_title_def_lang_pl);
        deflangList.add(a2);
        DefaultLanguageRow a3 = new DefaultLanguageRow();
        a3.index = 3;
        a3.title = "EN";
        a3.note = context.getResources().getString(R.string.dict_title_def_lang_en);
        deflangList.add(a3);
        return true;
    }

    /**
     * Replaces nmList from nm_array with ids from position 0 and state 0; nothing changes without
     * a context.
     */
    public void loadNames() {
        if (context==null) return;
        String[] types = context.getResources().getStringArray(R.array.nm_array);
        nmList.clear();

        for (int i=0; i<types.length; i++) {
            currentNumbering = new NumberingRow();
            currentNumbering.id = i+0;
            currentNumbering.state = 0;
            currentNumbering.name = FormatUtils.instance.clean(types[i]);
            nmList.add(currentNumbering);
        }
        nmLoaded = true;
    }

    /**
     * A malformed reply, or one without rows, returns false before the list is cleared, so the old
     * accounts stay. A row that is not an object throws midway and returns false with only the
     * rows added so far.
     */
    public final boolean parseAccounts(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray rows = jObj.getJSONArray("rows");
            // From here on every field has its own try, so one bad column only resets that field.
            accounts.clear();

            for (int i=0; i<rows.length(); i++) {
                JSONObject entry = rows.getJSONObject(i);
                currentAccount = new BankAccount();
                try { currentAccount.id = entry.getInt("c1"); } catch (Exception e) { currentAccount.id = 0; }
                try { currentAccount.state = entry.getInt("c2"); } catch (Exception e) { currentAccount.state = 0; }
                try { currentAccount.code = FormatUtils.instance.clean(entry.getString("c3")); } catch (Exception e) { currentAccount.code = ""; }
                try { currentAccount.name = FormatUtils.instance.clean(entry.getString("c4")); } catch (Exception e) { currentAccount.name = ""; }
                try { currentAccount.description = FormatUtils.instance.clean(entry.getString("c5")); } catch (Exception e) { currentAccount.description = ""; }
                try { currentAccount.kind = entry.getInt("c6"); } catch (Exception e) { currentAccount.kind = 0; }
                try { currentAccount.sortOrder = entry.getInt("c7"); } catch (Exception e) { currentAccount.sortOrder = 0; }
                try { currentAccount.flags = entry.getInt("c8"); } catch (Exception e) { currentAccount.flags = 0; }

                // Kept only with an id of 1 or more and a state (c2) of 0 or less, so flagged rows
                // do not appear in the lookups.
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
        // Only a unit with no id yet and a state of 0 or less is sent; a non-null unit that fails
        // this test is ignored without a request.
        if ( (obj!=null) && (obj.id<=0) && (obj.state<=0) ) {
            ApiTask task = new ApiTask();
            // The request id is registered before execute, so the reply can be looked up by
            // unitsId. A second send before the read replaces the id, and the earlier
            // reply is no longer read.
            unitsId = task.register(this, "dict.units.add");
            // name and symbol are cleaned on the passed object itself, so the caller sees the
            // cleaned values.
            obj.name = FormatUtils.instance.clean(obj.name);
            obj.symbol = FormatUtils.instance.clean(obj.symbol);

            // The request carries only name and symbol; id, format and description come from the
            // server's reply.
            String tmp = "{\"action\":\"add\", \"what\":\"units\", \"name\":\""
                    + obj.name
                    + "\", \"symbol\":\""
                    + obj.symbol
                    + "\"}";
            task.execute(new String[]{"dictionaries",tmp});
        }
        else if (obj==null) {
            try {
                // Runs from onResponse when the unit-add reply arrives. A missing or malformed
                // reply throws JSONException, which is caught below and leaves units unchanged.
                JSONObject jObj = new JSONObject(AppController.defaultInstance.getResponse(unitsId));
                Unit cc = new Unit();
                cc.state = 0;

                try {
                    // The reply's ok field carries the new unit's id; without it the id stays 0
                    // and the unit is not added.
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

                // Only a positive id adds the unit; it is appended at the end of units and its id
                // is also stored in AppController's unitId.
                if (cc.id >= 1) {
                    AppController.defaultInstance.unitId = cc.id;
                    units.add(cc);
                }
            } catch (JSONException e) {

            }
        }
    }

    public final boolean parseC2Types(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray rows = jObj.getJSONArray("rows");
            // Cleared only after "rows" parses, as in parseAccounts. Rows with id below 1 are
            // skipped.
            c2types.clear();

            for (int i = 0; i<rows.length(); i++) {
                JSONObject entry = rows.getJSONObject(i);
                currentItem = new CostTypeRow();
                try { currentItem.id = entry.getInt("c1"); } catch (Exception e) { currentItem.id = 0; }
                try { currentItem.name = FormatUtils.instance.clean(entry.getString("c2")); } catch (Exception e) { currentItem.name = ""; }
                // c3 goes to note, the field getNameById and the two-argument findIdByName use for
                // cost types.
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
     * Returns the cleaned name field of the account, which parseAccounts fills from column c4;
     * null when no account has the id.
     */
    public String getAccountNumber(int index) {
        for (int i=0; i<accounts.size(); i++) {
            if (accounts.get(i).id==index) return FormatUtils.instance.clean(accounts.get(i).name);
        }
        return null;
    }


	// Parses the dictionary data received as JSON into the lists below.

    /**
     * These single-item fields are scratch slots that each parse overwrites row by row. Afterwards
     * they hold the last item built, even if that item was dropped. After parseDefCurrencies,
     * currency always holds the INR entry.
     */
    public DocTypeRow documentType;
    public Seller seller;
    public CustomerGroup customerGroup;
    public GoodsGroupRow goodsGroup;
    public Currency currency;
    public DocTypeRow cellRow;
    public ListEntry listEntry;
    public CarRow sharedState;
    public ImportBatch importBatch;
    public ExtraFieldRow extraField;
    /**
     * Staging lists filled by parseDocumentTypes, parseSellers, parseCustomerGroups,
     * parseGoodsGroups and parseExtraFields; parseDocTypes and its siblings copy them into the
     * lists the lookups read.
     */
    public ArrayList<DocTypeRow> documentTypes = new ArrayList<>();
    public ArrayList<TaxRateRow> vatRates = new ArrayList<>();
    public ArrayList<BankAccount> bankAccounts = new ArrayList<>();
    public ArrayList<Seller> sellers = new ArrayList<>();
    public ArrayList<CustomerGroup> customerGroups = new ArrayList<>();
    public ArrayList<GoodsGroupRow> goodsGroups = new ArrayList<>();
    public ArrayList<NumberingRow> nameItems = new ArrayList<>();
    public ArrayList<ExtraFieldRow> extraFields = new ArrayList<>();
    public boolean loaded = false;
    public int fileIndex = 0;

    /**
     * Builds a fixed table of currencies from on/off keys in the reply instead of reading rows.
     * Returns false only when the value is not a JSON object, and then neither the list nor
     * currencyMode changes.
     */
    public final boolean parseDefCurrencies(String value) {
        // load currencies and mode
        JSONObject object;
        try {
            object = new JSONObject(value);
        } catch (JSONException e) {
            return false;
        }
        // From here on every key is optional; a missing or non-numeric key keeps the currency's
        // starting value.
        currencies.clear();

        int enabled;

        // PLN (listed unless the answer turns it off)

        currency = new Currency();
        // Ids are fixed per currency, 1 to 22 in this order, not list positions.
        currency.id = 1;
        currency.code = "PLN";
        // PLN starts enabled, so a reply without a pln key still lists it; every other currency
        // starts disabled. Example: {"pln":0,"eur":1,"usd":2} lists EUR with id 2 and USD with id
        // 3, nothing else.
        enabled = 1;

        try {
            enabled = object.getInt("pln");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // EUR

        currency = new Currency();
        // Because ids are fixed, when PLN is off position 0 of currencies holds EUR, and
        // getIdAt(defcurr_, 0) returns 2.
        currency.id = 2;
        currency.code = "EUR";
        // Any value of 1 or more switches a currency on; 0 or a negative value leaves it off.
        enabled = 0;

        try {
            enabled = object.getInt("eur");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // USD

        currency = new Currency();
        currency.id = 3;
        currency.code = "USD";
        enabled = 0;

        try {
            enabled = object.getInt("usd");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CHF

        currency = new Currency();
        currency.id = 4;
        currency.code = "CHF";
        enabled = 0;

        try {
            enabled = object.getInt("chf");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // GBP

        currency = new Currency();
        currency.id = 5;
        currency.code = "GBP";
        enabled = 0;

        try {
            enabled = object.getInt("gbp");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CZK

        currency = new Currency();
        currency.id = 6;
        currency.code = "CZK";
        enabled = 0;

        try {
            enabled = object.getInt("czk");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // DKK

        currency = new Currency();
        currency.id = 7;
        currency.code = "DKK";
        enabled = 0;

        try {
            enabled = object.getInt("dkk");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // NOK

        currency = new Currency();
        currency.id = 8;
        currency.code = "NOK";
        enabled = 0;

        try {
            enabled = object.getInt("nok");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // SEK

        currency = new Currency();
        currency.id = 9;
        currency.code = "SEK";
        enabled = 0;

        try {
            enabled = object.getInt("sek");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // HRK

        currency = new Currency();
        currency.id = 10;
        currency.code = "HRK";
        enabled = 0;

        try {
            enabled = object.getInt("hrk");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // RON

        currency = new Currency();
        currency.id = 11;
        currency.code = "RON";
        enabled = 0;

        try {
            enabled = object.getInt("ron");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // LTL

        currency = new Currency();
        currency.id = 12;
        currency.code = "LTL";
        enabled = 0;

        try {
            enabled = object.getInt("ltl");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // LVL

        currency = new Currency();
        currency.id = 13;
        currency.code = "LVL";
        enabled = 0;

        try {
            enabled = object.getInt("lvl");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // HUF

        currency = new Currency();
        currency.id = 14;
        currency.code = "HUF";
        enabled = 0;

        try {
            enabled = object.getInt("huf");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CAD

        currency = new Currency();
        currency.id = 15;
        currency.code = "CAD";
        enabled = 0;

        try {
            enabled = object.getInt("cad");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // AUD

        currency = new Currency();
        currency.id = 16;
        currency.code = "AUD";
        enabled = 0;

        try {
            enabled = object.getInt("aud");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // NZD

        currency = new Currency();
        currency.id = 17;
        currency.code = "NZD";
        enabled = 0;

        try {
            enabled = object.getInt("nzd");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // UAH

        currency = new Currency();
        currency.id = 18;
        currency.code = "UAH";
        enabled = 0;

        try {
            enabled = object.getInt("uah");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // RUB

        currency = new Currency();
        currency.id = 19;
        currency.code = "RUB";
        enabled = 0;

        try {
            enabled = object.getInt("rub");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // JPY

        currency = new Currency();
        currency.id = 20;
        currency.code = "JPY";
        enabled = 0;

        try {
            enabled = object.getInt("jpy");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // CNY

        currency = new Currency();
        currency.id = 21;
        currency.code = "CNY";
        enabled = 0;

        try {
            enabled = object.getInt("cny");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // INR

        currency = new Currency();
        currency.id = 22;
        currency.code = "INR";
        enabled = 0;

        try {
            enabled = object.getInt("inr");
        } catch (Exception ignored) {
        }

        if (enabled >= 1)
            currencies.add(currency);

        // currency mode

        try {
            // A missing or non-numeric currmd key resets the mode to 0 rather than keeping the
            // previous one.
            currencyMode = object.getInt("currmd");
        } catch (Exception e) {
            currencyMode = 0;
        }

        // Reaches true once the reply is a JSON object, even if no currency ended up enabled and
        // the list is empty.
        return true;
    }

    /**
     * Reads bankAccounts, a list separate from accounts, and returns the status of the first row
     * with this id, or 0.
     */
    public int getBankAccountStatus(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return bankAccounts.get(i).status;
            }
        }
        return 0;
    }

    /**
     * Fills documentTypes, which parseDocTypes then copies into doctypes. Name and dig pass
     * through SessionState.current.decode. A malformed reply returns false before documentTypes is
     * cleared.
     */
    public final boolean parseDocumentTypes(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            documentTypes.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                documentType = new DocTypeRow();
                try {
                    documentType.id = obj.getInt("c1");
                } catch (Exception e) {
                    documentType.id = 0;
                }
                try {
                    // A value that is missing or fails to decode becomes an empty string; the row
                    // is still kept if its id is valid.
                    documentType.name = SessionState.current.decode(obj.getString("c2"));
                } catch (Exception e) {
                    documentType.name = "";
                }
                try {
                    documentType.dig = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    documentType.dig = "";
                }
                // Only the id filter applies; document types have no deletion column here.
                if (documentType.id >= 1)
                    documentTypes.add(documentType);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public int getBankAccountType(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return bankAccounts.get(i).type;
            }
        }
        return 0;
    }

    /**
     * Fills sellers, which parseEmployees copies into employees. First and last name pass through
     * SessionState.current.decode, and a malformed reply returns false before sellers is cleared.
     */
    public final boolean parseSellers(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            sellers.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                seller = new Seller();
                try {
                    seller.id = obj.getInt("c1");
                } catch (Exception e) {
                    seller.id = 0;
                }
                try {
                    seller.deleted = obj.getInt("c2");
                } catch (Exception e) {
                    seller.deleted = 0;
                }
                try {
                    seller.firstName = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    seller.firstName = "";
                }
                try {
                    seller.lastName = SessionState.current.decode(obj.getString("c4"));
                } catch (Exception e) {
                    seller.lastName = "";
                }
                // only rows with an id that are not flagged are kept
                if (seller.id >= 1 && seller.deleted <= 0)
                    sellers.add(seller);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public int getBankAccountCurrencyId(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return bankAccounts.get(i).currencyId;
            }
        }
        return 0;
    }

    /**
     * Columns c3 to c5 map to code, name and note. Each one falls back to an empty string on its
     * own, so one bad column does not drop the row.
     */
    public final boolean parseExtraFields(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            extraFields.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                extraField = new ExtraFieldRow();
                try {
                    extraField.id = obj.getInt("c1");
                } catch (Exception e) {
                    extraField.id = 0;
                }
                try {
                    extraField.deleted = obj.getInt("c2");
                } catch (Exception e) {
                    extraField.deleted = 0;
                }
                try {
                    extraField.code = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    extraField.code = "";
                }
                try {
                    extraField.name = SessionState.current.decode(obj.getString("c4"));
                } catch (Exception e) {
                    extraField.name = "";
                }
                try {
                    extraField.note = SessionState.current.decode(obj.getString("c5"));
                } catch (Exception e) {
                    extraField.note = "";
                }
                // Rows with an id below 1, or with a deleted flag (c2) above 0, are left out.
                if (extraField.id >= 1 && extraField.deleted <= 0)
                    extraFields.add(extraField);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads bankAccounts, not accounts, and returns the decoded name of the first row with this
     * id, or null.
     */
    public String getBankAccountName(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return SessionState.current.decode(bankAccounts.get(i).name);
            }
        }
        return null;
    }

    /**
     * Fills customerGroups, which parseGroupCu copies into groupCu. Code and name pass through
     * SessionState.current.decode; rows with an id below 1 or a deleted flag above 0 are dropped.
     */
    public final boolean parseCustomerGroups(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            customerGroups.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject item = rows.getJSONObject(i);
                customerGroup = new CustomerGroup();
                try {
                    customerGroup.id = item.getInt("c1");
                } catch (Exception ex) {
                    customerGroup.id = 0;
                }
                try {
                    customerGroup.deleted = item.getInt("c2");
                } catch (Exception ex) {
                    customerGroup.deleted = 0;
                }
                try {
                    customerGroup.code = SessionState.current.decode(item.getString("c3"));
                } catch (Exception ex) {
                    customerGroup.code = "";
                }
                try {
                    customerGroup.name = SessionState.current.decode(item.getString("c4"));
                } catch (Exception ex) {
                    customerGroup.name = "";
                }
                if (customerGroup.id >= 1 && customerGroup.deleted <= 0)
                    customerGroups.add(customerGroup);
            }
        } catch (JSONException ex2) {
            return false;
        }
        return true;
    }

    public String getBankAccountNumber(int id) {
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).id == id) {
                return SessionState.current.decode(bankAccounts.get(i).number);
            }
        }
        return null;
    }

    /**
     * Fills goodsGroups, which parseGroupGs copies into groupGs, with the same id and deleted
     * filter as the customer groups.
     */
    public final boolean parseGoodsGroups(String value) {
        try {
            JSONObject object = new JSONObject(value);
            JSONArray rows = object.getJSONArray("rows");
            goodsGroups.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                goodsGroup = new GoodsGroupRow();
                try {
                    goodsGroup.id = obj.getInt("c1");
                } catch (Exception e) {
                    goodsGroup.id = 0;
                }
                try {
                    goodsGroup.deleted = obj.getInt("c2");
                } catch (Exception e) {
                    goodsGroup.deleted = 0;
                }
                try {
                    goodsGroup.code = SessionState.current.decode(obj.getString("c3"));
                } catch (Exception e) {
                    goodsGroup.code = "";
                }
                try {
                    goodsGroup.name = SessionState.current.decode(obj.getString("c4"));
                } catch (Exception e) {
                    goodsGroup.name = "";
                }
                if (goodsGroup.id >= 1 && goodsGroup.deleted <= 0)
                    goodsGroups.add(goodsGroup);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

	public ArrayList<DictionaryRow> dictionaryRows = new ArrayList<>();
    public LabelRow currentLabelItem;
	public LangItem currentLanguage;
	public ImportItem currentImportItem;

    @Override
    public void onMessage(int type, String... args) {
        // Forwards the first two arguments to AppController's server-message display; the caller
        // must pass at least two, or args[1] throws.
        AppController.instance.showServerMessage(type, args[0], args[1]);
    }
	
	/**
	 * Called by ApiTask with the tag given at register time. Every tag that maps to a kind runs
	 * the parse phase through update(0, kind), which reads the reply by the id stored when the
	 * request was sent.
	 */
	@Override
	public void onResponse(int type, String data) {
		DictionaryKind kind;
		// Tags are compared exactly, so each must be spelled as in the register call of the send
		// phase.
		if (data.equals("dict.all")) {
			kind = DictionaryKind.all_;
		} else if (data.equals("dict.doctypes")) {
			kind = DictionaryKind.doctypes_;
		} else if (data.equals("dict.c2types")) {
			kind = DictionaryKind.c2types_;
		} else if (data.equals("dict.stcars")) {
			kind = DictionaryKind.stcars_;
		} else if (data.equals("dict.taxrates")) {
			kind = DictionaryKind.taxrates_;
		} else if (data.equals("dict.accounts")) {
			kind = DictionaryKind.accounts_;
        } else if (data.equals("dict.employees")) {
            kind = DictionaryKind.employees_;
		} else if (data.equals("dict.groupcu")) {
			kind = DictionaryKind.groupcu_;
        } else if (data.equals("dict.groupgs")) {
            kind = DictionaryKind.groupgs_;
        } else if (data.equals("dict.paytypes")) {
            kind = DictionaryKind.paytypes_;
		} else if (data.equals("dict.units")) {
			kind = DictionaryKind.units_;
        } else if (data.equals("dict.units.add")) {
            // The unit-add reply is handled by saveUnit(null) and does not go through the parse
            // phase.
            saveUnit(null);
            return;
        } else if (data.equals("dict.labels")) {
            kind = DictionaryKind.labels_;
        } else if (data.equals("dict.langs")) {
            kind = DictionaryKind.langs_;
        } else if (data.equals("dict.countries") || data.equals("dict.regions") || data.equals("dict.ptypes")
                || data.equals("dict.ptax") || data.equals("dict.pvat")) {
            // no dictionary update for these
            return;
        } else if (data.equals("dict.defcurr")) {
            kind = DictionaryKind.defcurr_;
        } else if (data.equals("dict.nm") || data.equals("dict.yn")) {
            // no dictionary update for these
            return;
        } else if (data.equals("dict.pzvat")) {
            kind = DictionaryKind.pzvat_;
        } else if (data.equals("dict.customers")) {
            kind = DictionaryKind.customers_;
		} else if (data.equals("dict.products")) {
			kind = DictionaryKind.products_;
        } else if (data.equals("dict.xfpages")) {
            // The parse phase has no branch for xfpages_, so this tag only leads to the list
            // refresh at its end.
            kind = DictionaryKind.xfpages_;
        } else if (data.equals("dict.imports")) {
            kind = DictionaryKind.imports_;
        } else if (data.equals("dict.proforma")) {
            kind = DictionaryKind.proforma_;
        } else if (data.equals("dict.series")) {
            kind = DictionaryKind.series_;
		} else if (data.equals("dict.myaccounts")) {
			kind = DictionaryKind.myaccounts_;
        } else if (data.equals("dict.reg2countries")) {
            kind = DictionaryKind.reg2countries_;
        } else if (data.equals("dict.exfields")) {
            kind = DictionaryKind.exfields_;
        } else if (data.equals("dict.gtu")) {
            kind = DictionaryKind.gtu_;
        } else if (data.equals("dict.v7rt")) {
            kind = DictionaryKind.v7rt_;
        } else {
            // Unknown tags are ignored.
            return;
        }
        // The parse call uses the adapter and list view stored by the last send, not any passed
        // here.
        update(0, kind);
	}

    /**
     * Returns the customer group's name through trimOrEmpty, or null when no row in groupCu has
     * the id.
     */
    public String getNameById(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id) {
                return AppUtils.DisplayUtil.trimOrEmpty(groupCu.get(i).name);
            }
        }
        return null;
    }

    /**
     * Returns the customer group's code through trimOrEmpty, or null when no row in groupCu has
     * the id.
     */
    public String getCodeById(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id) {
                return AppUtils.DisplayUtil.trimOrEmpty(groupCu.get(i).code);
            }
        }
        return null;
    }

    /**
     * Reverse of calcGrossWithTax with the same clamping of the rate to 0..1. An unknown vatId
     * uses rate 0 and returns the price only rounded.
     */
    public double calcNetPrice(double grossPrice, int vatId)  {
        double vatRate = 0;
        for (int i = 0; i < taxRates.size(); i++) {
            if (taxRates.get(i).id == vatId) {
                vatRate = taxRates.get(i).rate;
                break;
            }
        }
        if (vatRate <= 0) {
            vatRate = 0.00;
        }
        if (vatRate >= 1) {
            vatRate = 1.00;
        }
        // Example: gross 123 with a stored rate of 0.23 gives 123 / 1.23 = 100.00; with a rate of
        // 0 the gross 99.999 gives 100.00.
        double priceNet = grossPrice / (1+vatRate);
        priceNet = AppUtils.DisplayUtil.roundTo(priceNet, 2);
        return priceNet;
    }

    /**
     * Returns the response body; a body whose tokens do not verify is replaced
     * by the one cached under the given key, a verified one is cached.
     */
    public final String cacheResponse(String key, String response) {
        // Both the key and the body go through trimOrEmpty before use, so the stored copy is the
        // trimmed text.
        String expectedHash = "";
        String cacheKey = AppUtils.DisplayUtil.trimOrEmpty(key);
        String body = AppUtils.DisplayUtil.trimOrEmpty(response);
        // errors counts an unparsable body and each missing token; any error, or a hash that
        // differs, sends control to the stored copy.
        int errors = 0;
        String token = "";
        try {
            JSONObject object = new JSONObject(body);
            try {
                token = object.getString("token2ut");
            } catch (JSONException e) {
                errors = 1;
            }
            try {
                expectedHash = object.getString("token2md");
            } catch (Exception e) {
                errors++;
            }
        } catch (Exception e) {
            errors++;
        }
        // The md5 of token2ut must equal token2md, and the body must have parsed with both tokens
        // present.
        if (AppUtils.md5(token).equals(expectedHash) && errors <= 0) {
            // A verified body is stored under the key, so the next reply for the same kind that
            // fails the check falls back to this one.
            PrefStore.instance.put(cacheKey, body.trim());
        } else {
            // The stored copy replaces the reply, so a parse of a bad reply still works on the
            // last verified data, or on whatever PrefStore gives when nothing is stored.
            body = PrefStore.instance.get(cacheKey);
        }
        // The result goes through trimOrEmpty once more before it is handed to a parser.
        return AppUtils.DisplayUtil.trimOrEmpty(body);
    }

    /**
     * A malformed reply, or one without rows, returns false before langs is cleared.
     */
    public final boolean parseLanguages(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            langs.clear();
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentLanguage = new LangItem();
                try {
                    this.currentLanguage.id = obj.getInt("c1");
                } catch (Exception e) {
                    this.currentLanguage.id = 0;
                }
                try {
                    this.currentLanguage.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c2"));
                } catch (Exception e) {
                    this.currentLanguage.code = "";
                }
                try {
                    this.currentLanguage.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch (Exception e) {
                    this.currentLanguage.name = "";
                }
                try {
                    this.currentLanguage.description = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c4"));
                } catch (Exception e) {
                    this.currentLanguage.description = "";
                }
                // Only codes of at most two characters are kept: "pl" stays, "pol" is dropped, and
                // an empty code also stays.
                if (this.currentLanguage.id >= 1 && this.currentLanguage.code.length() <= 2) {
                    langs.add(this.currentLanguage);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Columns c1 to c7 go to id, status, name, days, kind, flags and position; each falls back to
     * 0 or an empty string on its own.
     */
    public final boolean parsePayTypes(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            payTypes.clear();
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentPayTypeRow = new PayTypeRow();
                try {
                    this.currentPayTypeRow.id = obj.getInt("c1");
                } catch (Exception e) {
                    this.currentPayTypeRow.id = 0;
                }
                try {
                    this.currentPayTypeRow.status = obj.getInt("c2");
                } catch (Exception e) {
                    this.currentPayTypeRow.status = 0;
                }
                try {
                    this.currentPayTypeRow.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch (Exception e) {
                    this.currentPayTypeRow.name = "";
                }
                try {
                    this.currentPayTypeRow.days = obj.getInt("c4");
                } catch (Exception e) {
                    this.currentPayTypeRow.days = 0;
                }
                try {
                    this.currentPayTypeRow.kind = obj.getInt("c5");
                } catch (Exception e) {
                    this.currentPayTypeRow.kind = 0;
                }
                try {
                    this.currentPayTypeRow.flags = obj.getInt("c6");
                } catch (Exception e) {
                    this.currentPayTypeRow.flags = 0;
                }
                try {
                    this.currentPayTypeRow.position = obj.getInt("c7");
                } catch (Exception e) {
                    this.currentPayTypeRow.position = 0;
                }
                // Kept only with an id of 1 or more and a status of 0 or less.
                if (this.currentPayTypeRow.id >= 1 && this.currentPayTypeRow.status <= 0) {
                    payTypes.add(this.currentPayTypeRow);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * After a successful parse the list always starts with a blank label with id 0, so labels is
     * never empty then, and lookupName(labels_, 0) gives "".
     */
    public final boolean parseLabels(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            labels.clear();
            // empty entry at the top of the list
            this.currentLabelItem = new LabelRow();
            // The blank row goes in before the reply rows, so a real label is never at position 0.
            this.currentLabelItem.id = 0;
            this.currentLabelItem.status = 0;
            this.currentLabelItem.name = "";
            this.currentLabelItem.code = "";
            this.currentLabelItem.value = 0;
            labels.add(this.currentLabelItem);
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentLabelItem = new LabelRow();
                try {
                    this.currentLabelItem.id = obj.getInt("c1");
                } catch (Exception e) {
                    this.currentLabelItem.id = 0;
                }
                try {
                    this.currentLabelItem.status = obj.getInt("c2");
                } catch (Exception e) {
                    this.currentLabelItem.status = 0;
                }
                try {
                    this.currentLabelItem.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch (Exception e) {
                    this.currentLabelItem.name = "";
                }
                try {
                    // c4 goes to label, the field lookupLabel returns; c3 goes to name, the field
                    // lookupName and findIdByName use.
                    this.currentLabelItem.label = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c4"));
                } catch (Exception e) {
                    this.currentLabelItem.label = "";
                }
                try {
                    this.currentLabelItem.value = obj.getInt("c5");
                } catch (Exception e) {
                    this.currentLabelItem.value = 0;
                }
                // Reply rows need an id of 1 or more and a status of 0 or less; the blank row
                // above is exempt.
                if (this.currentLabelItem.id >= 1 && this.currentLabelItem.status <= 0) {
                    labels.add(this.currentLabelItem);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A malformed reply, or one without rows, returns false before myAccounts is cleared.
     */
    public final boolean parseMyAccounts(String j) {
		JSONObject object = null;
		try {
			object = new JSONObject(j);
			JSONArray all = object.getJSONArray("rows");
            myAccounts.clear();
			for (int i = 0; i < all.length(); i++) {
				JSONObject obj = all.getJSONObject(i);
                this.currentMyAccount = new MyAccountRow();
				try {
                    this.currentMyAccount.id = obj.getInt("c1");
				} catch(Exception e) {
                    this.currentMyAccount.id = 0;
				}
				try {
                    this.currentMyAccount.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c2"));
				} catch(Exception e) {
                    this.currentMyAccount.name = "";
				}
				try {
                    this.currentMyAccount.number = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
				} catch(Exception e) {
                    this.currentMyAccount.number = "";
				}
				// A row is kept only with an id of 1 or more and both a non-empty name and a
				// non-empty number.
				if (this.currentMyAccount.id >= 1 && this.currentMyAccount.name.trim().length() >= 1 && this.currentMyAccount.number.trim().length() >= 1) {
                    myAccounts.add(this.currentMyAccount);
				}
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

    /**
     * Columns c1 to c3 go to id, name and code; a malformed reply returns false before imports is
     * cleared.
     */
    public final boolean parseImports(String j) {
		JSONObject object = null;
		try {
			object = new JSONObject(j);
			JSONArray all = object.getJSONArray("rows");
            imports.clear();
			for (int i = 0; i < all.length(); i++) {
				JSONObject obj = all.getJSONObject(i);
                this.currentImportItem = new ImportItem();
                // status is set to 0 and not read from the row, so only the id decides whether a
                // row is kept.
                this.currentImportItem.status = 0;
				try {
                    this.currentImportItem.id = obj.getInt("c1");
				} catch(Exception e) {
                    this.currentImportItem.id = 0;
				}
				try {
                    this.currentImportItem.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c2"));
				} catch(Exception e) {
                    this.currentImportItem.name = "";
				}
				try {
                    this.currentImportItem.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
				} catch(Exception e) {
                    this.currentImportItem.code = "";
				}
                if (this.currentImportItem.id >= 1 && this.currentImportItem.status <= 0) {
                    imports.add(this.currentImportItem);
				}
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

    /**
     * Columns c1 to c5 go to id, status, code, name and description; rows need an id of 1 or more
     * and a status of 0 or less.
     */
    public final boolean parseGtu(String j) {
        JSONObject object = null;
        try {
            object = new JSONObject(j);
            JSONArray all = object.getJSONArray("rows");
            gtuList.clear();
            for (int i = 0; i < all.length(); i++) {
                JSONObject obj = all.getJSONObject(i);
                this.currentGtu = new GtuRow();
                try {
                    this.currentGtu.id = obj.getInt("c1");
                } catch(Exception e) {
                    this.currentGtu.id = 0;
                }
                try {
                    this.currentGtu.status = obj.getInt("c2");
                } catch(Exception e) {
                    this.currentGtu.status = 0;
                }
                try {
                    this.currentGtu.code = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c3"));
                } catch(Exception e) {
                    this.currentGtu.code = "";
                }
                try {
                    this.currentGtu.name = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c4"));
                } catch(Exception e) {
                    this.currentGtu.name = "";
                }
                try {
                    this.currentGtu.description = AppUtils.DisplayUtil.trimOrEmpty(obj.getString("c5"));
                } catch(Exception e) {
                    this.currentGtu.description = "";
                }
                if (this.currentGtu.id >= 1 && this.currentGtu.status <= 0) {
                    gtuList.add(this.currentGtu);
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Finds a bank account by code, name and description together, comparing trimmed, lower-cased
     * text, so "ABC" matches "abc ". All three must match; the first such account's id is
     * returned, or 0.
     */
    public int findIdByNames(String seriesNo, String payNo, String userName) {
        seriesNo = AppUtils.DisplayUtil.trimOrEmpty(seriesNo).toLowerCase();
        payNo = AppUtils.DisplayUtil.trimOrEmpty(payNo).toLowerCase();
        userName = AppUtils.DisplayUtil.trimOrEmpty(userName).toLowerCase();
        for (int i = 0; i < accounts.size(); i++) {
            String s = AppUtils.DisplayUtil.trimOrEmpty(accounts.get(i).code).toLowerCase();
            String p = AppUtils.DisplayUtil.trimOrEmpty(accounts.get(i).name).toLowerCase();
            String u = AppUtils.DisplayUtil.trimOrEmpty(accounts.get(i).description).toLowerCase();
            // A blank input matches only an account whose field is also blank.
            if ( s.equals(seriesNo) && p.equals(payNo) && u.equals(userName) ) {
                return accounts.get(i).id;
            }
        }
        return 0;
    }


	/*
	 * Holds the dictionary lists of the app: reads their rows from JSON,
	 * counts entries per dictionary kind and looks up default ids.
	 */

    public ArrayList<Currency> defCurrencies = new ArrayList<Currency>();



    public CarRow currentCarStRow;
    public RegionRow currentRegionRow;


    public LabelRow currentLabelRow = new LabelRow();
    public boolean ready = false;
    public boolean busy = false;
    public boolean modified = false;
    public int counter = 0;



    /**
     * Columns c1 to c7 go to id, name, code, text, value, note and extra. A malformed reply, or
     * one without rows, returns false before proformas is cleared.
     */
    public final boolean parseProforma(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            // Cleared only once rows has parsed; a row that is not an object later throws and
            // leaves a partial list.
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

                // Only the id filter applies; proformas have no state column here.
                if (currentProforma.id >= 1) proformas.add(currentProforma);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }

    /**
     * Returns the size of the kind's list; every kind except all_ has one, and all_ gives 0. A
     * count of 0 does not tell an empty reply from a kind never loaded; isLoaded answers that.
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
                list = yesNoList;
                break;
            case status_:
                list = statusList;
                break;
            case labels_:
                list = labels;
                break;
            case defcurr_:
                list = currencies;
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

        // For labels this includes the blank row, and for series the built-in default, so a loaded
        // but empty reply still counts 1.
        return list.size();
    }



    /**
     * Uses the same row format and failure rules as parseProforma, with columns c1 to c5 and an
     * extra state filter.
     */
    public final boolean parsePzVat(String text) {
        // Columns c1 to c5 go to id, state, name, code and value.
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


                // Kept only with an id of 1 or more and a state of 0 or less.
                if (currentPzVat.id >= 1)
                    if (currentPzVat.state <= 0) pzvatList.add(currentPzVat);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }

    /**
     * Dashes and spaces are removed from both sides before comparing, so "12-34 5" matches a
     * stored "12345". nip must not be null, as it is used before any trimming.
     */
    public int findCustomerId(String nip) {
        String nip2 = nip.replace("-", "");
        nip2 = nip2.replace(" ", "");
        nip2 = FormatUtils.instance.trimOrEmpty(nip2);

        // Inputs shorter than 3 characters after cleaning return 0 at once, so an empty tax id
        // never matches customers whose tax id is empty.
        if (nip2.length() < 3) return 0;

        String nip3;
        int len = customers.size();

        for (int i=0; i<len; i++) {
            // Each stored tax id is cleaned the same way; the first customer whose cleaned tax id
            // equals the input wins.
            nip3 = customers.get(i).taxId.replace("-", "");
            nip3 = nip3.replace(" ", "");
            nip3 = FormatUtils.instance.trimOrEmpty(nip3);

            if (nip2.equals(nip3)) return customers.get(i).id;
        }

        return 0;
    }

    /**
     * Reads rows at the top level first; if that fails, it reads the text under the reg2countries
     * key as its own JSON object with a rows array.
     */
    public final boolean parseReg2Countries(String text) {
        JSONArray data;
        JSONObject json;

        // A body that is not a JSON object returns false at once, with the list unchanged.
        try {
            json = new JSONObject(text);
        } catch (JSONException e1) {
            return false;
        }

        try {
            data = json.getJSONArray("rows");
            // Rows with an id below 1 are dropped; columns c2 and c3 go to name and code.
            reg2Countries.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentReg2Country = new RegisterCountryRow();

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

        // Reached when the top level has no usable rows. A missing reg2countries key gives an
        // empty string, which fails to parse below and returns false.
        String nested;
        try {
            nested = FormatUtils.instance.trimOrEmpty(json.getString("reg2countries"));
        } catch (Exception e) {
            nested = "";
        }

        // The list is cleared again before refilling, so rows added by a top-level pass that
        // failed midway do not remain.
        try {
            data = new JSONObject(nested).getJSONArray("rows");
            reg2Countries.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentReg2Country = new RegisterCountryRow();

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
     * Returns the id of the first employee whose defaultValue is 0, unless AppController holds a
     * configured employee id of 1 or more.
     */
    public int getDefaultEmployeeId() {
        int res = 0;
        int len = employees.size();

        for (int i=0; i<len;i++) {
            // The first match in list order wins, and 0 remains when no employee qualifies.
            if (employees.get(i).defaultValue == 0) {
                res = employees.get(i).id;
                break;
            }
        }

        // a configured employee takes precedence over the default one
        int uId = AppController.defaultInstance.getEmployeeId();
        // Example: with a configured id of 7 the result is 7 whatever the list holds; with 0 it is
        // the id found above.
        if (uId >= 1) return uId; else return res;
    }




    /**
     * Uses the same row format and failure rules as parseProforma, with columns c1 to c4 and an
     * extra state filter.
     */
    public final boolean parseRegions(String text) {
        // Columns c1 to c4 go to id, state, name and code.
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            regions.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentRegionRow = new RegionRow();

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

                // Kept only with an id of 1 or more and a state of 0 or less.
                if (currentRegionRow.id >= 1)
                    if (currentRegionRow.state <= 0) regions.add(currentRegionRow);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }



    /**
     * Returns AccountState.current.defaultValue for any groupId.
     */
    public int getDefaultGtuId(int groupId) {
        return AccountState.current.defaultValue;
    }




    /**
     * Uses the same row format and failure rules as parseProforma, but the result always starts
     * with a built-in default series.
     */
    public final boolean parseSeries(String text) {
        // A malformed reply returns false before the list is cleared.
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            series.clear();
            // the default series always comes first
            currentSeries = new SeriesRow();
            currentSeries.id = 0;
            currentSeries.state = 0;
            // context is read without a check here, so the default series needs initialize to have
            // run; its name comes from invoice_series_default.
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

                // Only rows with an id of 1 or more are added after the default; there is no state
                // filter.
                if (currentSeries.id >= 1) series.add(currentSeries);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }


    /**
     * Prefers the unit whose symbol is "szt."; the two-argument findIdByName compares units by
     * symbol.
     */
    public int getDefaultUnitId() {
        // Returns 0 when no unit has that symbol, which sends control to the fallback.
        int unitId = findIdByName(DictionaryKind.units_, "szt.");

        if (unitId > 0) return unitId;
        else {
            // Falls back to the first unit whose state is 0; when none qualifies the 0 from the
            // symbol search is returned.
            for (int i=0; i<units.size();i++) {
                if (units.get(i).state == 0) return units.get(i).id;
            }
            return unitId;
        }
    }


    /**
     * Only columns c1, c5 and c6 are read: c5 goes to name and c6 to code. A malformed reply
     * returns false before stCars is cleared.
     */
    public final boolean parseStCars(String text) {
        JSONArray data;
        try {
            JSONObject json = new JSONObject(text);
            data = json.getJSONArray("rows");
            stCars.clear();
            JSONObject item;

            for (int i=0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                currentCarStRow = new CarRow();

                try {
                    currentCarStRow.id = item.getInt("c1");
                } catch (Exception e) {
                    currentCarStRow.id = 0;
                }

                try {
                    // Columns c2 to c4 of the reply are not read.
                    currentCarStRow.name = FormatUtils.instance.trimOrEmpty(item.getString("c5"));
                } catch (Exception e) {
                    currentCarStRow.name = "";
                }

                try {
                    currentCarStRow.code = FormatUtils.instance.trimOrEmpty(item.getString("c6"));
                } catch (Exception e) {
                    currentCarStRow.code = "";
                }

                // Only the id filter applies; cars have no deletion filter here.
                if (currentCarStRow.id >= 1) stCars.add(currentCarStRow);
            }

            return true;
        } catch (JSONException e1) {
            return false;
        }
    }


    public ItemRow currentItem2;
    public ProcedureCodeRow currentProcedureCode;

    /**
     * Picks a tax rate by name, lets the account's configured default override it, and falls back
     * to the first usable rate when neither gives a positive id.
     */
    public int getDefaultTaxRateId(int isVatPayer) {
        // "zw." is looked up only when both the account's vatPayer and the argument are below 1;
        // otherwise "23%". Names are compared exactly after trimming.
        int result = findIdByName(DictionaryKind.taxrates_,
                AccountState.current.vatPayer < 1 && isVatPayer < 1 ? "zw." : "23%");
        // Any non-zero configured default replaces the name lookup, even a negative one, which
        // then leads to the fallback.
        if (AccountState.current.defaultTaxRateId != 0)
            result = AccountState.current.defaultTaxRateId;
        // Reached when the name was not found (0) and no positive default was configured.
        if (result <= 0) {
            // fall back to the first active rate usable for this account
            for (int i = 0; i < taxRates.size(); i++) {
                // A rate qualifies when it is not deleted and either the account pays VAT or the
                // row's column7 is 1 or more; when none qualifies the non-positive result is
                // returned.
                if (taxRates.get(i).deleted == 0 && (AccountState.current.vatPayer >= 1 || taxRates.get(i).column7 >= 1))
                    return taxRates.get(i).id;
            }
        }
        return result;
    }

    /**
     * Columns c1 to c11 go to id, deleted, name, shortName, rate and column6 to column11; each
     * falls back to 0 or an empty string on its own.
     */
    public final boolean parseTaxRates(String jsonstring) {
        try {
            JSONObject jsonobject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonobject.getJSONArray("rows");
            taxRates.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                currentTaxRate = new TaxRateRow();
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
                    // The rate is read as a double; calcGrossWithTax and calcNetPrice clamp it to
                    // 0..1 when they use it.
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
        // Reached only through the catch, so a malformed reply, or one without rows, gives false.
        return false;
    }

    /**
     * Returns the customer group's name through StringUtil's trimOrEmpty, or null when no row in
     * groupCu has the id.
     */
    public String getLabelName2(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id)
                return StringUtil.instance.trimOrEmpty(groupCu.get(i).name);
        }
        return null;
    }

    /**
     * Columns c1 to c5 go to id, deleted, name, symbol and column5; rows need an id of 1 or more
     * and deleted of 0 or less.
     */
    public final boolean parseUnits(String jsonstring) {
        try {
            JSONObject jsonobject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonobject.getJSONArray("rows");
            // The parsed rows go into units. currentUnitRow is left pointing at the last row
            // read.
            units.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                currentUnitRow = new Unit();
                try {
                    currentUnitRow.id = jsonobject.getInt("c1");
                }//
                catch (Exception e) {
                    currentUnitRow.id = 0;
                }
                try {
                    currentUnitRow.deleted = jsonobject.getInt("c2");
                }//
                catch (Exception e) {
                    currentUnitRow.deleted = 0;
                }
                try {
                    currentUnitRow.name = StringUtil.instance.trimOrEmpty(jsonobject.getString("c3"));
                }//
                catch (Exception e) {
                    currentUnitRow.name = "";
                }
                try {
                    currentUnitRow.symbol = StringUtil.instance.trimOrEmpty(jsonobject.getString("c4"));
                }//
                catch (Exception e) {
                    currentUnitRow.symbol = "";
                }
                try {
                    // c5 lands in column5, a field separate from format, which getUnitFormat
                    // reads.
                    currentUnitRow.column5 = StringUtil.instance.trimOrEmpty(jsonobject.getString("c5"));
                }//
                catch (Exception e) {
                    currentUnitRow.column5 = "";
                }

                if (currentUnitRow.id >= 1 && currentUnitRow.deleted <= 0)
                    units.add(currentUnitRow);
            }
            return true;
        } catch (JSONException e) {
            // malformed data: report failure
        }
        return false;
    }

    /**
     * Returns the customer group's shortName through trimOrEmpty, or null when no row in groupCu
     * has the id.
     */
    public String getLabelAbbrev(int id) {
        for (int i = 0; i < groupCu.size(); i++) {
            if (groupCu.get(i).id == id)
                return StringUtil.instance.trimOrEmpty(groupCu.get(i).shortName);
        }
        return null;
    }

    /**
     * Columns c1 to c7 go to id, deleted, name, shortName, column5, column6 and column7; a
     * malformed reply returns false before v7rtList is cleared.
     */
    public final boolean parseV7rt(String jsonstring) {
        try {
            JSONObject jsonobject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonobject.getJSONArray("rows");
            v7rtList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                currentProcedureCode = new ProcedureCodeRow();
                try {
                    currentProcedureCode.id = jsonobject.getInt("c1");
                }//
                catch (Exception e) {
                    currentProcedureCode.id = 0;
                }
                try {
                    currentProcedureCode.deleted = jsonobject.getInt("c2");
                }//
                catch (Exception e) {
                    currentProcedureCode.deleted = 0;
                }
                try {
                    currentProcedureCode.name = StringUtil.instance.trimOrEmpty(jsonobject.getString("c3"));
                }//
                catch (Exception e) {
                    currentProcedureCode.name = "";
                }
                try {
                    currentProcedureCode.shortName = StringUtil.instance.trimOrEmpty(jsonobject.getString("c4"));
                }//
                catch (Exception e) {
                    currentProcedureCode.shortName = "";
                }
                try {
                    currentProcedureCode.column5 = StringUtil.instance.trimOrEmpty(jsonobject.getString("c5"));
                }//
                catch (Exception e) {
                    currentProcedureCode.column5 = "";
                }
                try {
                    currentProcedureCode.column6 = StringUtil.instance.trimOrEmpty(jsonobject.getString("c6"));
                }//
                catch (Exception e) {
                    currentProcedureCode.column6 = "";
                }
                try {
                    currentProcedureCode.column7 = jsonobject.getInt("c7");
                }//
                catch (Exception e) {
                    currentProcedureCode.column7 = 0;
                }

                // Kept only with an id of 1 or more and deleted of 0 or less.
                if (currentProcedureCode.id >= 1 && currentProcedureCode.deleted <= 0)
                    v7rtList.add(currentProcedureCode);
            }
            return true;
        } catch (JSONException e) {
            // malformed data: report failure
        }
        return false;
    }

    /**
     * Only the flags are cleared; the lists keep their rows until the next load clears them.
     */
    public final void resetLoadedFlags() {
        // initialize calls this before sending, so every kind reads as not loaded until its
        // builder or reply runs again.
        doctypesLoaded = false;
        c2typesLoaded = false;
        stcarsLoaded = false;
        taxRatesLoaded = false;
        accountsLoaded = false;
        employeesLoaded = false;
        groupCuLoaded = false;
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
        reg2CountriesLoaded = false;
        reg2countriesLoaded = false;
        proformaLoaded = false;
        seriesLoaded = false;
        myAccountsLoaded = false;
        exFieldsLoaded = false;
        gtuLoaded = false;
        v7rtLoaded = false;
    }

    /**
     * Builds two fixed rows: id 1 with code INV and id 2 with code DUP, titles from resources.
     * context must be set, and the method returns true in every case.
     */
    public final boolean loadPrintTypes() {
        printList.clear();
        PrintRow item = new PrintRow();
        item.id = 1;
        item.code = "INV";
        item.title = context.getResources().getString(R.string.dict_title_print_inv);
        printList.add(item);
        item = new PrintRow();
        item.id = 2;
        item.code = "DUP";
        item.title = context.getResources().getString(R.string.dict_title_print_dup);
        printList.add(item);
        return true;
    }

    /**
     * Replaces pTax from ptax_array when a context exists; ptaxLoaded is set only on that path.
     */
    public void loadTaxEntries() {
        if (context != null) {
            String[] taxEntries = context.getResources().getStringArray(R.array.ptax_array);
            pTax.clear();
            for (int i = 0; i < taxEntries.length; i++) {
                currentTaxForm = new TaxFormRow();
                // Position-based ids starting at 0, as in loadPvat, so the resource order fixes
                // what each id means.
                currentTaxForm.id = i + 0;
                currentTaxForm.deleted = 0;
                currentTaxForm.name = StringUtil.instance.trimOrEmpty(taxEntries[i]);
                pTax.add(currentTaxForm);
            }
            ptaxLoaded = true;
        }
    }

    /**
     * Returns the id of the first pay type whose deleted field is 0, in list order, or 0 when none
     * qualifies or the list is empty.
     */
    public int getDefaultPayType() {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).deleted == 0)
                return payTypes.get(i).id;
        }
        return 0;
    }

    /**
     * Replaces pTypes from ptypes_array when a context exists, ids taken from position starting at
     * 0.
     */
    public void loadProductTypes() {
        if (context != null) {
            String[] ptypesValues = context.getResources().getStringArray(R.array.ptypes_array);
            pTypes.clear();
            for (int i = 0; i < ptypesValues.length; i++) {
                currentProductType = new ProductTypeRow();
                currentProductType.id = i + 0;
                currentProductType.deleted = 0;
                currentProductType.name = StringUtil.instance.trimOrEmpty(ptypesValues[i]);
                pTypes.add(currentProductType);
            }
            pTypesLoaded = true;
        }
    }

    /**
     * Returns the value field of the first pay type with this id, or 0 when none matches.
     */
    public int getSplitValue(int id) {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).id == id)
                return payTypes.get(i).value;
        }
        return 0;
    }

    /**
     * The kinds the loader handles. all_ stands for the combined request; countries_, ptypes_,
     * ptax_, pvat_, split_p_, nm_, yn_, status_, xfpages_, print_, deflang_ and server_ are built
     * locally, the rest come from server replies.
     */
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
         * Returns a new array in declaration order on each call, so a caller may change it without
         * affecting the enum or other callers.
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

	// These replies are parsed into lists of their own above; loadDictionary copies each into
	// the list that the lookups read.
	public final boolean parseDocTypes(String s) { return refill(doctypes, documentTypes, parseDocumentTypes(s)); }
	/**
	 * Each of these runs its staging parser first, then refill replaces the lookup list with the
	 * staging list's rows. When the staging parser fails before clearing its list, the lookup list
	 * receives the rows of the previous load while the flag is set to false.
	 */
	public final boolean parseEmployees(String s) { return refill(employees, sellers, parseSellers(s)); }
	public final boolean parseGroupCu(String s) { return refill(groupCu, customerGroups, parseCustomerGroups(s)); }
	public final boolean parseGroupGs(String s) { return refill(groupGs, goodsGroups, parseGoodsGroups(s)); }
	public final boolean parseExFields(String s) { return refill(exFields, extraFields, parseExtraFields(s)); }

	/**
	 * Clears the target and appends every element of parsed, returning ok unchanged; the staging
	 * list keeps its own rows.
	 */
	private <T> boolean refill(ArrayList<T> list, ArrayList<? extends T> parsed, boolean ok) {
		// Clearing first means the target never holds rows from two loads at once.
		list.clear();
		list.addAll(parsed);
		return ok;
	}

	/**
	 * The bank of the account with the given id (c3 of the accounts reply), or null.
	 */
	public String getAccountBankName(int id) {
		// Returns the cleaned code field, which parseAccounts fills from column c3; null when no
		// account has the id.
		for (int i=0; i<accounts.size(); i++) {
			if (accounts.get(i).id==id) return FormatUtils.instance.clean(accounts.get(i).code);
		}
		return null;
	}

	/**
	 * The swift code of the account with the given id (c5 of the accounts reply), or null.
	 */
	public String getAccountSwift(int id) {
		for (int i=0; i<accounts.size(); i++) {
			if (accounts.get(i).id==id) return FormatUtils.instance.clean(accounts.get(i).description);
		}
		return null;
	}

	/**
	 * Returns the id of the first language in list order, or 0 when no languages are loaded.
	 */
	public int getDefaultLanguageId() {
		return langs.size() > 0 ? langs.get(0).id : 0;
	}
}
