package com.dradavex.pl;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import unnamed.DictEntry;
import unnamed.NameItem;
import unnamed.YesNoRow;
import unnamed.PzVatRow;
import unnamed.StatusRow;
import unnamed.LabelRow;
import unnamed.Customer;
import unnamed.ListItem;
import unnamed.Product;
import unnamed.SharedState;
import unnamed.LangItem;
import unnamed.ImportRow;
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
import unnamed.AppUtils;

/**
 * Shared holder for every dictionary. For each one it keeps a public list, a current row, a value
 * row, a loaded flag and an id counter. Lookups scan the lists linearly; on duplicate ids the
 * first matching row wins.
 */
public class DictionaryLoader implements ResponseHandler {

	public static DictionaryLoader instance;
	/**
	 * Both static fields are assigned the same object when the class is initialised, so state
	 * written through one is seen through the other.
	 */
	public static DictionaryLoader defaultInstance = DictionaryLoader.instance = new DictionaryLoader();

	public CellRow currentDoctype;
	public TaxRateRow currentTaxRate;
	public BankAccount currentAccount;
	public Seller currentEmployee;
	public SessionState currentGroupCu;
	public ItemGroupGoods currentGroupGs;
	public CountryRow currentPayType;
	public Unit currentUnit;
	public SharedState2 currentCountry;
	public LanguageRow currentLanguageRow;
	public AppState2 currentPType;
	public SaveRow currentPTax;
	public AppState3 currentItemRow;
	public SharedState3 currentSplitP;
	public DictEntry currentDictEntry;
	public NameItem currentNameItem;
	public YesNoRow currentYesNo;
	public PzVatRow currentPzVat;
	public StatusRow currentStatusRow;
	public LabelRow currentLabel;
	public ListItem currentItem;
	public SharedState currentRecord;
	public LangItem currentLang;
	public ImportRow currentImport;
	public ProformaRow currentProforma;
	public SeriesRow currentSeries;
	public NameHolder currentMyAccount;
	public ItemHolder currentExField;
	public GtuRow currentGtu;
	public GroupRow currentV7rt;
	public AppState currentReg2Country;
	public XfPage currentXfPage;
	public Context context;
	public Customer currentCustomer;
	public BaseFragment adapter;
	public Product currentProduct;
	public ListView listView;
	public String emptyText = "";
	public int currencyMode = 0;

	public ArrayList<CellRow> doctypes = new ArrayList<>();
	public ArrayList<TaxRateRow> taxRates = new ArrayList<>();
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
	public ArrayList<DictEntry> dictEntries = new ArrayList<>();
	public ArrayList<NameItem> nmList = new ArrayList<>();
	public ArrayList<YesNoRow> yesNoList = new ArrayList<>();
	public ArrayList<PzVatRow> pzvatList = new ArrayList<>();
	public ArrayList<StatusRow> statusList = new ArrayList<>();
	public ArrayList<LabelRow> labels = new ArrayList<>();
	public ArrayList<ListItem> c2types = new ArrayList<>();
	public ArrayList<SharedState> stCars = new ArrayList<>();
	public ArrayList<LangItem> langs = new ArrayList<>();
	public ArrayList<ImportRow> imports = new ArrayList<>();
	public ArrayList<ProformaRow> proformas = new ArrayList<>();
	public ArrayList<SeriesRow> series = new ArrayList<>();
	public ArrayList<NameHolder> myAccounts = new ArrayList<>();
	public ArrayList<ItemHolder> exFields = new ArrayList<>();
	public ArrayList<GtuRow> gtuList = new ArrayList<>();
	public ArrayList<GroupRow> v7rtList = new ArrayList<>();
	public ArrayList<AppState> reg2Countries = new ArrayList<>();
	public ArrayList<PrintRow> printList = new ArrayList<>();
	public ArrayList<SharedRecord> deflangList = new ArrayList<>();
	public ArrayList<XfPage> xfPages = new ArrayList<>();
	public ArrayList<ServerRow> serverList = new ArrayList<>();
	public ArrayList<Customer> customers = new ArrayList<>();
	public ArrayList<Product> products = new ArrayList<>();

	public CellRow doctypeValue = new CellRow();
	public TaxRateRow taxrateValue = new TaxRateRow();
	public BankAccount accountsValue = new BankAccount();
	public Seller employeesValue = new Seller();
	public SessionState groupcuValue = new SessionState();
	public ItemGroupGoods groupgsValue = new ItemGroupGoods();
	public CountryRow paytypesValue = new CountryRow();
	public Unit unitsValue = new Unit();
	public SharedState2 countriesValue = new SharedState2();
	public LanguageRow regionsValue = new LanguageRow();
	public AppState2 ptypesValue = new AppState2();
	public SaveRow ptaxValue = new SaveRow();
	public AppState3 pvatValue = new AppState3();
	public SharedState3 splitpValue = new SharedState3();
	public DictEntry dictEntryValue = new DictEntry();
	public NameItem nmValue = new NameItem();
	public YesNoRow ynValue = new YesNoRow();
	public PzVatRow pzvatValue = new PzVatRow();
	public StatusRow statusValue = new StatusRow();
	public LabelRow labelsValue = new LabelRow();
	public ListItem c2typesValue = new ListItem();
	public SharedState stcarsValue = new SharedState();
	public ImportRow importValue = new ImportRow();
	public ProformaRow proformaValue = new ProformaRow();
	public SeriesRow seriesValue = new SeriesRow();
	public NameHolder myaccountValue = new NameHolder();
	public ItemHolder exfieldValue = new ItemHolder();
	public GtuRow gtuValue = new GtuRow();
	public GroupRow v7rtValue = new GroupRow();
	public XfPage xfpagesValue = new XfPage();
	public Customer customersValue = new Customer();
	public Product productsValue = new Product();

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
	public int pendingRequestId = 0;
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
	public int defaultCount = 0;
	public int langsId = 0;
	public int importsId = 0;
	public int lastId = 0;
	public int reg2countriesId = 0;
	public int proformaId = 0;
	public int seriesId = 0;
	public int myaccountsId = 0;
	public int exfieldsId = 0;
	public int gtuId = 0;
	public int loadState = 0;

	public DictionaryLoader() {
		resetLoadedFlags();
	}

	/**
	 * Returns null when no pay type has the id, including when payTypes has not been filled yet.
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
	 * pVatLoaded is not set. Afterwards currentItemRow refers to the last row added.
	 */
	public void loadPvat() {
		if (context!=null) {
			String[] strArray = context.getResources().getStringArray(R.array.pvat_array);
			pVat.clear();
			int i = 0;
			while (i<strArray.length) {
				currentItemRow = new AppState3();
				// The row id is the element's position in the pvat array, and lookupName matches
				// pvat_ against this value. Reordering or inserting entries in the resource array
				// therefore changes what an already stored value means.
				currentItemRow.primaryCount = i+0;
				currentItemRow.secondaryCount = 0;
				currentItemRow.label = AppUtils.instance.trimOrEmpty(strArray[i]);
				pVat.add(currentItemRow);
				i++;
			}
			pVatLoaded = true;
		}
	}

	/**
	 * Returns 0 both when the pay type is missing and when its flag is 0, so callers cannot tell
	 * the two apart.
	 */
	public int getPaytypeFlag(int i) {
		int i2 = 0;
		while (i2<payTypes.size()) {
			if (payTypes.get(i2).id==i) {
				return payTypes.get(i2).flag;
			} else {
				i2++;
			}
		}
		return 0;
	}

	/**
	 * Unlike the other loaders this does not check context, so context must be set before calling.
	 * The ids are 0 to 2, each code is the id as text, and the result is always true.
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
	 * Only status_ and labels_ are handled; any other kind, or an id that is not found, gives
	 * null.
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
	 * Skipped entirely when context is null. Afterwards currentSplitP refers to the last row
	 * added.
	 */
	public void loadSplitPayments() {
		if (context!=null) {
			String[] strArr = context.getResources().getStringArray(R.array.splitp_array);
			splitPayments.clear();
			int i = 0;
			while (i<strArr.length) {
				currentSplitP = new SharedState3();
				// As with pVat, the position in splitp_array is the key that lookupName matches
				// for split_p_, so the array order must stay fixed.
				currentSplitP.count = i+0;
				currentSplitP.index = 0;
				currentSplitP.label = AppUtils.instance.trimOrEmpty(strArr[i]);
				splitPayments.add(currentSplitP);
				i++;
			}
			splitPLoaded = true;
		}
	}

	/**
	 * Because the cases are ordinals, inserting, removing or reordering a DictionaryKind constant
	 * silently moves every case here onto a different dictionary, while the name-based switches
	 * elsewhere are unaffected. Keep the numbers in step with the enum order.
	 */
	public String describeItem(DictionaryKind type, int index) {
		// Cases are the ordinals of the DictionaryKind constants.
		switch(type.ordinal()) {
			case 4:
				for (int i=0;i<taxRates.size();i++) {
					if (taxRates.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(taxRates.get(i).description);
					}
				}
				break;
			case 7:
				for (int i=0;i<groupCu.size();i++) {
					if (groupCu.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(groupCu.get(i).description);
					}
				}
				break;
			case 8:
				for (int i=0;i<groupGs.size();i++) {
					if (groupGs.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(groupGs.get(i).description);
					}
				}
				break;
			case 10:
				for (int i=0;i<units.size();i++) {
					if (units.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(units.get(i).description);
					}
				}
				break;
			case 20:
				for (int i=0;i<pzvatList.size();i++) {
					if (pzvatList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(pzvatList.get(i).description);
					}
				}
				break;
			case 25:
				for (int i=0;i<langs.size();i++) {
					if (langs.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(langs.get(i).description);
					}
				}
				break;
			case 23:
				String s3 = "";
				String s4 = "";
				String s5 = "";
				for (int i2=0;i2<customers.size();i2++) {
					// If a matching customer has no address, no country and no tax id, nothing is
					// returned and the loop moves on to later customers with the same id. It ends
					// in null if none yields text.
					if (customers.get(i2).id==index) {
						if (AppUtils.instance.trimOrEmpty(customers.get(i2).street).length()>=1  &&  AppUtils.instance.trimOrEmpty(customers.get(i2).houseNumber).length()>=1) {
							s3 = " ";
						}
						if (AppUtils.instance.trimOrEmpty(customers.get(i2).houseNumber).length()>=1  &&  AppUtils.instance.trimOrEmpty(customers.get(i2).city).length()>=1) {
							s4 = ", ";
						}
						// Separators depend on their neighbours. The space needs both street and
						// house number, and the comma needs both house number and city. For
						// example, street "Long", number "5", city "Town", country "PL" and tax id
						// "123" give "Long 5, Town, PL\nNIP: 123".
						String s6 = AppUtils.instance.trimOrEmpty(AppUtils.instance.collapseWhitespace(customers.get(i2).street+s3+customers.get(i2).houseNumber)+s4+AppUtils.instance.collapseWhitespace(customers.get(i2).city));
						String s7 = AppUtils.instance.trimOrEmpty(customers.get(i2).country);
						if (s7.length()>=1) {
							if (s6.length()>=1) {
								s5 = ", ";
							}
							s6 = (s6+s5)+s7.trim();
						}
						// The "NIP: " prefix is added only when the tax id is non-empty, so an
						// empty tax id adds no line.
						String s8 = AppUtils.instance.trimOrEmpty(customers.get(i2).taxId);
						if (s8.length()>=1) {
							s8 = "NIP: "+s8;
						}
						if (s6.length()>=1  &&  s8.length()>=1) {
							return s6.trim()+"\n"+s8.trim();
						}
						if (s6.length()>=1) {
							return s6.trim();
						}
						if (s8.length()>=1) {
							return s8.trim();
						}
					}
				}
				break;
			case 24:
				for (int i3=0;i3<products.size();i3++) {
					if (products.get(i3).id==index) {
						String s9 = AppUtils.instance.trimOrEmpty(products.get(i3).description);
						String s10 = AppUtils.instance.format2Decimals(products.get(i3).netPrice)+" ("+AppUtils.instance.format2Decimals(products.get(i3).grossPrice)+" brutto) "+products.get(i3).vatRate;
						String s11 = AppUtils.instance.trimOrEmpty(s10);
						// The price line always contains the literal " brutto) " text, so it is
						// never empty after trimming. With an empty description the result is just
						// the price line. Otherwise the description and price line are separated
						// by a blank line.
						return (s9.length() < 1 || s11.length() < 1) ? s9.trim() + s11.trim() : s9.trim() + "\n\n" + s11.trim();
					}
				}
				break;
			case 34:
				for (int i=0;i<exFields.size();i++) {
					if (exFields.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(exFields.get(i).description);
					}
				}
				break;
			case 35:
				for (int i=0;i<gtuList.size();i++) {
					if (gtuList.get(i).id==index) {
						return AppUtils.instance.trimOrEmpty(gtuList.get(i).description);
					}
				}
				break;
			case 36:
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
	 * Builds exactly six statuses with ids 0 to 5 and flag 0, taking their names from status_0 to
	 * status_5. Nothing happens without a context. Afterwards currentStatusRow refers to the last
	 * row.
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
	 * Returns the trimmed display name of the row whose key equals index, or null when the kind is
	 * not listed or no row matches. For pvat_ and split_p_ the key is the array position, not an
	 * id.
	 */
	public String lookupName(DictionaryKind type,int index) {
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
			// The result is "code / name" when both are present, otherwise whichever one exists. A
			// row with neither does not return, and the search continues to later rows with the
			// same id.
			case stcars_:
				for (int i=0;i<stCars.size();i++) {
					if (stCars.get(i).id==index) {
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
						// Name and number are joined by one space and the whole is trimmed, so a
						// missing name leaves just the number.
						return (AppUtils.instance.trimOrEmpty(accounts.get(i).name)+" "+AppUtils.instance.trimOrEmpty(accounts.get(i).number)).trim();
					}
				}
				break;
			case employees_:
				for (int i=0;i<employees.size();i++) {
					if (employees.get(i).id==index) {
						// A missing first or last name leaves only the other part, because the
						// joined result is trimmed.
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
					if (pVat.get(i).primaryCount==index) {
						return AppUtils.instance.trimOrEmpty(pVat.get(i).label);
					}
				}
				break;
			case split_p_:
				for (int i=0;i<splitPayments.size();i++) {
					if (splitPayments.get(i).count==index) {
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
						// The " / " separator is kept even when one side is empty. For example, an
						// empty description gives "name /" after trimming.
						String s = AppUtils.instance.trimOrEmpty(proformas.get(i).name)+" / "+AppUtils.instance.trimOrEmpty(proformas.get(i).description);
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
						return AppUtils.instance.trimOrEmpty(printList.get(i).name);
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
				// serverList is filled only by loadServers, so this finds nothing before that has
				// run.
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

}
