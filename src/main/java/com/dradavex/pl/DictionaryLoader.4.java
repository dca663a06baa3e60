package com.dradavex.pl;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SettingsFragment;
import unnamed.DictRecord;
import unnamed.NameItem;
import unnamed.DictEntry;
import unnamed.PzVatRow;
import unnamed.DictItem;
import unnamed.OptionItem;
import unnamed.PrefStore;
import unnamed.Customer;
import unnamed.ListItem;
import unnamed.Product;
import unnamed.SharedState;
import unnamed.DictValue;
import unnamed.ChoiceItem;
import unnamed.ProformaRow;
import unnamed.CellRow;
import unnamed.SeriesRow;
import unnamed.TaxRateRow;
import unnamed.NameHolder;
import unnamed.BaseFragment;
import unnamed.BankAccount;
import unnamed.ItemHolder;
import unnamed.Seller;
import unnamed.DictOption;
import unnamed.SessionState;
import unnamed.GroupRow;
import unnamed.ItemGroupGoods;
import unnamed.CountryRow;
import unnamed.AppState;
import unnamed.Unit;
import unnamed.SharedState2;
import unnamed.LanguageRow;
import unnamed.XfPageItem;
import unnamed.AppState2;
import unnamed.SaveRow;
import unnamed.JsonRequestTask;
import unnamed.AppState3;
import unnamed.ResponseHandler;
import unnamed.SharedState3;
import unnamed.FormatUtils;

/**
 * Loads dictionaries in two calls on the same instance. The send call stores a request id per
 * dictionary. The parse call later uses that id to fetch the reply and fill the public lists and
 * flags below.
 */
public class DictionaryLoader implements ResponseHandler {

	public ItemGroupGoods currentGroupGs;
	public SharedState2 currentSharedState2;
	public LanguageRow currentLanguage;
	public AppState2 currentAppState2;
	public SaveRow currentSaveRow;
	public AppState3 currentAppState3;
	public SharedState3 currentSharedState3;
	public DictRecord currentDictRecord;
	public NameItem currentNameItem;
	public DictEntry currentDictEntry;
	public PzVatRow currentPzVat;
	public DictItem currentDictItem;
	public OptionItem currentOptionItem;
	public ListItem currentListItem;
	public SharedState currentSharedState;
	public DictValue currentDictValue;
	public ChoiceItem currentChoiceItem;
	public ProformaRow currentProforma;
	public SeriesRow currentSeries;
	public NameHolder currentNameHolder;
	public ItemHolder currentItemHolder;
	public DictOption currentDictOption;
	public GroupRow currentGroupRow;
	public AppState currentAppState;
	public XfPageItem currentXfPage;
	public Customer currentCustomer;
	public BaseFragment adapter;
	public Product currentProduct;
	public ListView ListView;

	/**
	 * These lists are cleared and refilled in place by each parse, so a caller holding a reference
	 * sees the new rows.
	 */
	public ArrayList<CellRow> doctypes = new ArrayList<CellRow>();
	public ArrayList<TaxRateRow> taxRates = new ArrayList<TaxRateRow>();
	public ArrayList<Unit> units = new ArrayList<Unit>();
	public ArrayList<OptionItem> labels = new ArrayList<OptionItem>();
	public ArrayList<ChoiceItem> imports = new ArrayList<ChoiceItem>();
	public ArrayList<XfPageItem> xfPages = new ArrayList<XfPageItem>();
	public ArrayList<Customer> customers = new ArrayList<Customer>();
	public ArrayList<Product> products = new ArrayList<Product>();

	/**
	 * Placeholder rows. Each send call resets their ids to 0. Parsed customer and product rows
	 * with an id below 1 are dropped, so id 0 never matches a loaded row.
	 */
	public CellRow emptyDocType = new CellRow();
	public TaxRateRow emptyTaxRate = new TaxRateRow();
	public BankAccount emptySettings = new BankAccount();
	public Seller emptyLabel = new Seller();
	public SessionState emptySessionState = new SessionState();
	public ItemGroupGoods emptyGroupGs = new ItemGroupGoods();
	public CountryRow emptyCountry = new CountryRow();
	public Unit emptyUnit = new Unit();
	public SharedState2 emptySharedState2 = new SharedState2();
	public LanguageRow emptyLanguage = new LanguageRow();
	public PzVatRow emptyPzVat = new PzVatRow();
	public DictItem emptyDictItem = new DictItem();
	public OptionItem emptyOptionItem = new OptionItem();
	public ListItem emptyListItem = new ListItem();
	public SharedState emptySharedState = new SharedState();
	public ChoiceItem emptyChoiceItem = new ChoiceItem();
	public ItemHolder itemHolder = new ItemHolder();
	public DictOption emptyDictOption = new DictOption();
	public GroupRow emptyGroupRow = new GroupRow();
	public Customer emptyCustomer = new Customer();
	public Product emptyProduct = new Product();

	/**
	 * Each flag holds the result of the last parse of its dictionary. When no reply is stored, the
	 * flag is left unchanged rather than cleared.
	 */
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
	public boolean regionsLoaded = false;
	public boolean defCurrLoaded = false;
	public boolean pzvatLoaded = false;
	public boolean labelsLoaded = false;
	public boolean customersLoaded = false;
	public boolean productsLoaded = false;
	public boolean langsLoaded = false;
	public boolean importsLoaded = false;
	public boolean reg2countriesLoaded = false;
	public boolean proformaLoaded = false;
	public boolean seriesLoaded = false;
	public boolean myAccountsLoaded = false;
	public boolean exFieldsLoaded = false;
	public boolean gtuLoaded = false;
	public boolean v7rtLoaded = false;

	/**
	 * Request ids returned by register(). They stay 0 until the matching request is sent, and the
	 * parse call reads the reply under the same field.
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
	public int pendingRequestId = 0;
	public int labelsId = 0;
	public int regionsId = 0;
	public int defcurrId = 0;
	public int entryCount = 0;
	public int pzvatId = 0;
	public int customersId = 0;
	public int defaultCount = 0;
	public int langsId = 0;
	public int importsId = 0;
	public int lastId = 0;
	public int proformaId = 0;
	public int seriesId = 0;
	public int myaccountsId = 0;
	public int exfieldsId = 0;
	public int gtuId = 0;
	public int v7rtId = 0;

	/**
	 * With uiState >= 1 the adapter and ListView are also kept; the later parse call uses them to
	 * refresh the list. A parse call without an earlier send call on this instance finds every id
	 * at 0 and no adapter.
	 */
	public void loadDictionary(
			int uiState, DictionaryKind dictType, String xfPageFormat, List<Integer> xfPageIndexes, BaseFragment adapter, ListView lv) {

		// uiState >= 1 sends the requests; otherwise the stored replies are parsed
		if (uiState >= 1) {
			// Only the send phase stores these. The refresh after parsing depends on the values
			// kept here.
			this.adapter = adapter;
			this.ListView = lv;
			// The ids are reset on every send, so the placeholders read as id 0 whatever was
			// written into them between loads.
			this.emptyDocType.id = 0;
			this.emptyListItem.id = 0;
			this.emptySharedState.id = 0;
			this.emptyTaxRate.id = 0;
			this.emptySettings.id = 0;
			this.emptyLabel.id = 0;
			this.emptySessionState.id = 0;
			this.emptyGroupGs.id = 0;
			this.emptyCountry.id = 0;
			this.emptyUnit.id = 0;
			this.emptyProduct.id = 0;
			this.emptyCustomer.id = 0;
			this.emptyPzVat.id = 0;
			this.emptyDictItem.id = 0;
			this.emptyOptionItem.id = 0;
			this.emptyChoiceItem.id = 0;
			this.emptyLanguage.id = 0;
			this.itemHolder.id = 0;
			this.emptyDictOption.id = 0;
			this.emptyGroupRow.id = 0;

			String dictDownloadReqBody;

			// A new task is made per call. Its register() result is the only handle for reading
			// the reply back.
			JsonRequestTask dictTask = new JsonRequestTask();
			// Most bodies carry lang and ctry. The myaccounts, series, proforma, regions, defcurr,
			// pzvat, gtu, exfields and v7rt bodies do not.
			String langCode = FormatUtils.StringUtil.getLanguageCode();
			String countryCode = FormatUtils.StringUtil.getCountryCode();

			// The countries, split_p, nm, yn, status, pvat, ptax, ptypes, print, deflang and
			// server cases call local loaders. They send nothing and have no case in the parse
			// phase. xfpages is built here directly from the arguments.
			switch (dictType) {
				case labels_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"labels\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,color,pk\"}";
					labelsId = dictTask.register(this, "dict.labels");
					// The first array element picks the endpoint. Customers and products use their
					// own endpoints, and reg2countries uses "register".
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
					// The reply to this request is parsed without cacheResponse.
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"myaccounts\"}";
					myaccountsId = dictTask.register(this, "dict.myaccounts");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case series_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"series\", \"columns\":\"id,del,type2,name2,format2,nm2\", \"sortby\":\"id\"}";
					seriesId = dictTask.register(this, "dict.series");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case proforma_:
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
					// The parser reads c1..c9 in this column order: c1 id, c2 name, through c9
					// p2account_vat. Reordering the columns string moves values into other fields.
					dictDownloadReqBody = "{\"action\":\"list\", \"columns\":\"id,name,street,code,city,country,taxid,p2account,p2account_vat\", \"sortby\":\"id desc\"}";
					customersId = dictTask.register(this, "dict.customers");
					dictTask.execute(new String[] { "customers", dictDownloadReqBody });
					break;
				case products_:
					// The parser maps c1..c14 to these columns in order, c12 and c13 being pnetto
					// and pbrutto. Changing the order shifts every later field.
					dictDownloadReqBody = "{\"action\":\"list\", \"columns\":\"id,type,name,symbol,prcode,cncode,desc,gtuid,gtucode,vatsm,unitsm,pnetto,pbrutto,currency\", \"sortby\":\"id asc\"}";
					// The products request id is kept in defaultCount, and the parse phase reads
					// the reply with that field. The two must change together.
					defaultCount = dictTask.register(this, "dict.products");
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
					loadCountries();
					break;
				case units_:
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"units\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\", \"columns\":\"id,del,name,symbol,format\"}";
					// The units request id is kept in pendingRequestId, and the parse phase reads
					// it from there.
					pendingRequestId = dictTask.register(this, "dict.units");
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
				case reg2countries_:
					String reg2RegisterReqBody = "{\"action\":\"reg2countries\"}";
					// The reg2countries id is kept in lastId, and the parse phase reads it from
					// there.
					lastId = dictTask.register(this, "dict.reg2countries");
					dictTask.execute(new String[] { "register", reg2RegisterReqBody });
					break;
				case split_p_:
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
					// The list is rebuilt on every call. A null xfPageIndexes throws here.
					xfPages.clear();
					int effectivePageCount = 0;
					// Indexes below 1 are skipped, and page numbers count only the kept entries.
					// Example: indexes [3, 0, 5] with format "Page {0}" give "Page 1" (id 3) and
					// "Page 2" (id 5).
					for (int pageIdx = 0; pageIdx < xfPageIndexes.size(); pageIdx++) {
						this.currentXfPage = new XfPageItem();
						this.currentXfPage.id = xfPageIndexes.get(pageIdx).intValue();
						if (this.currentXfPage.id >= 1) {
							effectivePageCount++;
							// Every "{0}" in the format is replaced with the running count, and
							// the result is trimmed.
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
					dictDownloadReqBody = "{\"action\":\"list\", \"what\":\"all\", \"lang\":\"" + langCode +
							"\", \"ctry\":\"" + countryCode + "\"}";
					allDictId = dictTask.register(this, "dict.all");
					dictTask.execute(new String[] { "dictionaries", dictDownloadReqBody });
					break;
				case gtu_:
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
				default:
					break;
			}
		} else {

			String jsonRaw;

			try {
				switch (dictType) {
					case langs_:
						// A null reply leaves the list and flag as they were.
						jsonRaw = AppController.defaultInstance.getResponse(this.langsId);
						if (jsonRaw != null) {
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
							// Tax-rate success is recorded in carsLoaded, the same flag the all_
							// branch sets.
							carsLoaded = parseTaxRates(cacheResponse("api.dict.taxrates", jsonRaw));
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
							// This reply goes straight to the parser, without cacheResponse.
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
							// A reply without "rows" throws before the clear below. The
							// JSONException reaches the outer catch, and the previous customer
							// list stays intact.
							JSONObject json = new JSONObject(jsonRaw);
							JSONArray jsonArr = json.getJSONArray("rows");

							// The clear happens only after "rows" was read. A failure inside the
							// loop leaves a partly filled list, with customersLoaded unchanged.
							customers.clear();
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = jsonArr.getJSONObject(i);
								this.currentCustomer = new Customer();
								// Each field has its own try. A missing or mistyped value falls
								// back to 0 or "" and does not drop the row.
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
								// Rows whose id is missing, unparsable or below 1 are not added.
								if (this.currentCustomer.id >= 1) {
									customers.add(this.currentCustomer);
								}
							}
							// This is set even when no row was kept, so an empty list still counts
							// as loaded.
							customersLoaded = true;
						}
						break;
					}
					case products_: {
						// The reply is read with defaultCount, the field that received the
						// products request id.
						jsonRaw = AppController.defaultInstance.getResponse(this.defaultCount);
						if (jsonRaw != null) {
							JSONObject json = new JSONObject(jsonRaw);
							// A reply without "rows" throws before the clear below. The
							// JSONException reaches the outer catch, and the previous product list
							// stays intact.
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
									// A missing price becomes 0.0, which looks the same as a real
									// zero price.
									this.currentProduct.priceNet = obj.getDouble("c12");
								} catch (final Exception e) {
									this.currentProduct.priceNet = 0.0d;
								}
								try {
									this.currentProduct.priceGross = obj.getDouble("c13");
								} catch (final Exception e) {
									this.currentProduct.priceGross = 0.0d;
								}
								try {
									this.currentProduct.currency = FormatUtils.StringUtil.trimOrEmpty(obj.getString("c14"));
								} catch (final Exception e1) {
									this.currentProduct.currency = "";
								}
								// Rows whose id is missing, unparsable or below 1 are not added.
								if (this.currentProduct.id >= 1) {
									products.add(this.currentProduct);
								}
							}
							// This is set even when no product row was kept.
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
							// The groupcu result is stored in dirty, in the all_ branch too.
							dirty = parseGroupCu(cacheResponse("api.dict.groupcu", jsonRaw));
						}
						break;
					case paytypes_:
						jsonRaw = AppController.defaultInstance.getResponse(this.paytypesId);
						if (jsonRaw != null) {
							payTypesLoaded = parsePayTypes(cacheResponse("api.dict.paytypes", jsonRaw));
						}
						break;
					case units_:
						jsonRaw = AppController.defaultInstance.getResponse(this.pendingRequestId);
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
						jsonRaw = AppController.defaultInstance.getResponse(this.lastId);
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
							// A malformed top-level reply throws here, and nothing in this branch
							// changes.
							JSONObject json = new JSONObject(jsonRaw);
							String token2ut = "";
							String token2md = "";
							String token2md5;
							int err = 0;

							// Missing token fields keep their "" defaults, and the hash is still
							// computed and compared below.
							try {
								token2ut = json.getString("token2ut");
							} catch (final JSONException e) {
							}
							try {
								token2md = json.getString("token2md");
							} catch (final JSONException e) {
							}
							// The hash is taken from token2ut before any section is parsed. It is
							// compared with token2md after all sections are done.
							token2md5 = FormatUtils.md5(token2ut);

							// Each section is parsed in its own try. A missing section counts
							// toward err without stopping the rest, and that section's flag keeps
							// its old value.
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
								carsLoaded = parseTaxRates(json.getString("taxrates"));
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
								dirty = parseGroupCu(json.getString("groupcu"));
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
								// Errors are not counted on this second pass. A section that is
								// still missing only skips its own assignment.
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
									carsLoaded = parseTaxRates(json.getString("taxrates"));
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
									dirty = parseGroupCu(json.getString("groupcu"));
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
								// v7rt is parsed outside a try. If it is absent, the JSONException
								// goes to the outer catch after every other section has already
								// been parsed.
								v7rtLoaded = parseV7rt(json.getString("v7rt"));
							} else {
								// otherwise keep the raw response in the local store
								PrefStore.instance.put("api.dict.all", jsonRaw.trim() );
							}
						}
						break;
					}
					default:
						break;
				}
			} catch (final JSONException e1) {
			}

			// This runs after every parse call, even with no reply or a swallowed JSONException,
			// so the list is redrawn from whatever data is current. getClass().equals matches
			// SettingsFragment itself only, not a subclass.
			if (this.adapter != null && this.ListView != null) {
				if (this.adapter.getClass().equals(SettingsFragment.class)) {
					((SettingsFragment) this.adapter).populateList(this.ListView, dictType);
				}
			}
		}
	}
}
