/*
 * Provides a form to add or edit a product. It fills the fields from a Product record, keeps the
 * net and gross prices in step through the tax-rate dictionary, and lets unit, VAT and GTU be
 * chosen only from dictionary dialogs. Saving runs in two phases. The save button calls
 * validateAndSave(1), which validates the form and starts an ApiTask. The task answers through
 * onResponse with "product.save", which calls validateAndSave(0) to reload the product dictionary
 * and navigate. A visible progress bar marks a request in flight and blocks a second send.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProductEditFragment extends BaseFragment implements ResponseHandler {

	public EditText prcodeField;
	public EditText cncodeField;
	public EditText symbolField;
	public EditText nameField;
	public EditText descField;
	public EditText unitField;
	public EditText nettoField;
	public EditText bruttoField;
	public EditText gtuField;
	public EditText vatField;

	public RadioButton goodsTypeRadio;
	public RadioButton serviceTypeRadio;

	/**
	 * The record being edited. validateAndSave writes the form values back into it before sending.
	 */
	public Product productData;

	public Button saveButton;
	public Button cancelButton;
	public ProgressBar progressBar;
	public boolean busy;
	public BaseFragment parentFragment;

	/**
	 * Used when the fragment is re-created. productData then comes only from keptRecord in
	 * onCreate.
	 */
	public ProductEditFragment() {
	}

	/**
	 * Stores the record through keepRecord so that onCreate can fetch it again with keptRecord.
	 */
	public ProductEditFragment(Product data) {
		super();
		this.productData = data;
		keepRecord(data);
		this.busy = false;
		this.parentFragment = null;
	}

	/**
	 * Derives the net price from the gross field and the VAT name. An empty gross field is
	 * rewritten as "0.0" and counts as zero. For example, an empty brutto field shows 0.0 and
	 * netto becomes calcNetPrice(0.0, vatId).
	 */
	public final void computeNetto() {
		String priceText = StringUtil.trimOrEmpty(bruttoField.getText().toString());
		if (priceText.length() <= 0) {
			priceText = "0.0";
			bruttoField.setText("0.0");
		}
			Double bruttoValue = 0.0;
			try {
				// Text that does not parse, such as "12,5", keeps the value at 0.0 but leaves the
				// field text as typed.
				bruttoValue = Double.parseDouble(priceText);
			} catch (NumberFormatException e) {
			}
			// The VAT field holds the rate's display name, so it is mapped back to a dictionary id
			// before the calculation.
			int vatId = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.taxrates_, vatField.getText().toString());

			nettoField.setText(String.valueOf(DictionaryLoader.instance.calcNetPrice(bruttoValue, vatId)));
	}

	/**
	 * Reverse of computeNetto: brutto from netto and the VAT name.
	 */
	public final void computeBrutto() {
		String priceText = StringUtil.trimOrEmpty(nettoField.getText().toString());
		if (priceText.length() <= 0) {
			priceText = "0.0";
			nettoField.setText("0.0");
		}
			Double nettoValue = 0.0;
			try {
				nettoValue = Double.parseDouble(priceText);
			} catch (NumberFormatException e) {
			}
			int vatId = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.taxrates_, vatField.getText().toString());

			// The gross field is overwritten with the value computed from the net price, so the
			// net price leads whenever this runs.
			bruttoField.setText(String.valueOf(DictionaryLoader.instance.calcGrossWithTax(nettoValue, vatId)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before fillForm, which reads productData throughout.
		productData = keptRecord();
		super.onCreate(savedInstanceState);
		fillForm();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fx13_02_products_e_, container, false);

		goodsTypeRadio = (RadioButton) v.findViewById(R.id.prtype0);
		serviceTypeRadio = (RadioButton) v.findViewById(R.id.prtype1);

		symbolField = (EditText) v.findViewById(R.id.text_symbol_);
		nameField = (EditText) v.findViewById(R.id.text_name_);
		descField = (EditText) v.findViewById(R.id.text_desc_);
		prcodeField = (EditText) v.findViewById(R.id.text_prcode_);
		cncodeField = (EditText) v.findViewById(R.id.text_cncode_);
		unitField = (EditText) v.findViewById(R.id.text_unit_);
		nettoField = (EditText) v.findViewById(R.id.text_netto_);
		// A signed decimal numeric keyboard, so negative and fractional prices can be typed.
		nettoField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		bruttoField = (EditText) v.findViewById(R.id.text_brutto_);
		bruttoField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		vatField = (EditText) v.findViewById(R.id.text_vat_);
		gtuField = (EditText) v.findViewById(R.id.text_gtu_);

		saveButton = (Button) v.findViewById(R.id.btn_add_save_);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel_);

		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_);
		progressBar.setVisibility(View.GONE);

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSaveClicked();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onCancelClicked();
			}
		});

		// Runs on both gaining and losing focus, since the flag is ignored, and rebuilds the gross
		// price from the net price each time.
		nettoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				computeBrutto();
			}
		});

		// The mirror of the netto listener: any focus change on the gross field recomputes the net
		// price from it.
		bruttoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				computeNetto();
			}
		});

		// With no key listener the field cannot be typed into, so its value comes only from the
		// dictionary dialog below.
		unitField.setKeyListener(null);
		unitField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selectedItemId) {
						// The chosen entry is read from AppController.defaultInstance.dictSelectedId, not
						// from selectedItemId.
						unitField.setText(DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.units_, AppController.defaultInstance.dictSelectedId));
						unitField.selectAll();
					}
				};

				unitField.requestFocus();
				DictionaryLoader.DictionaryKind dictionaryId = DictionaryLoader.DictionaryKind.units_;
				// The current text is mapped to an id so that the dialog can preselect the entry
				// now shown.
				int selID = DictionaryLoader.instance.findIdByName(dictionaryId, unitField.getText().toString());
				AppController.defaultInstance.showDictionary((HostActivity) getActivity(), dictionaryId, selID, dl);
			}
		});

		vatField.setKeyListener(null);
		vatField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selectedItemId) {
						vatField.setText(DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.taxrates_, AppController.defaultInstance.dictSelectedId));
						// A new VAT rate keeps the net price and recomputes the gross price from
						// it.
						computeBrutto();
						vatField.selectAll();
					}
				};

				vatField.requestFocus();
				DictionaryLoader.DictionaryKind dictionaryId = DictionaryLoader.DictionaryKind.taxrates_;
				int selID = DictionaryLoader.instance.findIdByName(dictionaryId, vatField.getText().toString());
				AppController.defaultInstance.showDictionary((HostActivity) getActivity(), dictionaryId, selID, dl);
			}
		});

		gtuField.setKeyListener(null);
		gtuField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selectedItemId) {
						// As with unit and VAT, the pick is read from dictSelectedId and its name
						// is written into the field.
						gtuField.setText(DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, AppController.defaultInstance.dictSelectedId));
						gtuField.selectAll();
					}
				};

				gtuField.requestFocus();
				DictionaryLoader.DictionaryKind dictionaryId = DictionaryLoader.DictionaryKind.gtu_;
				int selID = DictionaryLoader.instance.findIdByName(dictionaryId, gtuField.getText().toString());
				AppController.defaultInstance.showDictionary((HostActivity) getActivity(), dictionaryId, selID, dl);
			}
		});

		return v;
	}

	@Override
	public void onResponse(int resultCode, String id) {
		// Only the "product.save" callback is handled, and it runs the second phase of
		// validateAndSave. Other ids are ignored.
		if (id.equals("product.save")) {
			saveProduct();
		}
	}

	@Override
	public void onMessage(int resultCode, String... s) {
		// Expects at least two strings, a title and a text. Fewer throws
		// ArrayIndexOutOfBoundsException.
		AppController.defaultInstance.showServerMessage(resultCode, s[0], s[1]);
	}

	public void onSaveClicked() {
		validateAndSave(1);
	}

	public void onCancelClicked() {
		AppController.defaultInstance.showFragment(this);
	}

	// a visible progress bar means a save request is still running
	public final boolean isProgressVisible() {
		// Any exception while reading the bar, for instance when it is still null, counts as not
		// visible, so sending is allowed.
		try {
			if (progressBar.getVisibility() == View.VISIBLE) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void fillForm() {
		// A type of 1 or more checks the service radio. Any other value checks goods.
		if (this.productData.type >= 1) {
			goodsTypeRadio.setChecked(false);
			serviceTypeRadio.setChecked(true);
		}
		else {
			goodsTypeRadio.setChecked(true);
			serviceTypeRadio.setChecked(false);
		}

		// A blank unit, GTU or VAT name is replaced with the dictionary default's name before the
		// fields are filled.
		if (StringUtil.trimOrEmpty(this.productData.unitSymbol).length() <= 0) {
			int unitId = DictionaryLoader.instance.getDefaultUnitId();
			this.productData.unitSymbol = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.units_, unitId);
		}

		if (StringUtil.trimOrEmpty(this.productData.gtu).length() <= 0) {
			int gtuId = DictionaryLoader.instance.getDefaultGtuId(0);
			this.productData.gtu = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, gtuId);
			computeBrutto();
		}

		if (StringUtil.trimOrEmpty(this.productData.vatSymbol).length() <= 0) {
			int vatId = DictionaryLoader.instance.getDefaultTaxRateId(0);
			this.productData.vatSymbol = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.taxrates_, vatId);
			computeBrutto();
		}

		symbolField.setText(this.productData.symbol);
		nameField.setText(this.productData.name);
		descField.setText(this.productData.description);
		prcodeField.setText(this.productData.prCode);
		cncodeField.setText(this.productData.cnCode);
		unitField.setText(this.productData.unitSymbol);
		// Prices are shown with String.valueOf, so 12.5 appears as "12.5" and zero as "0.0".
		nettoField.setText(String.valueOf(this.productData.netPrice));
		bruttoField.setText(String.valueOf(this.productData.grossPrice));
		vatField.setText(this.productData.vatSymbol);

		// The GTU text is always rebuilt from gtuId, which replaces the default name picked above
		// for a blank gtu.
		this.productData.gtu = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, this.productData.gtuId);
		gtuField.setText(this.productData.gtu);
		// An id of 1 or more means an existing product and gets the save label. Otherwise the
		// button reads as add.
		if (this.productData.id >= 1) {
			this.saveButton.setText(R.string.product_btn_save);
		}
		else {
			this.saveButton.setText(R.string.product_btn_add);
		}
		goodsTypeRadio.requestFocus();
	}

	public void saveProduct() {
		validateAndSave(0);
	}


	/**
	 * op 1 or more: read, validate and send the request. op 0: after the response, refresh and
	 * navigate. Both phases re-read the form; only the send validates it.
	 */
	public void validateAndSave(int op) {
		if (serviceTypeRadio.isChecked()) {
			productData.type = 1;
		}
		else {
			productData.type = 0;
		}

		// Every text is trimmed and null becomes empty, so the length checks below see the same
		// values that are sent.
		productData.symbol = StringUtil.trimOrEmpty(symbolField.getText().toString());
		productData.name = StringUtil.trimOrEmpty(nameField.getText().toString());
		productData.description = StringUtil.trimOrEmpty(descField.getText().toString());
		productData.prCode = StringUtil.trimOrEmpty(prcodeField.getText().toString());
		productData.cnCode = StringUtil.trimOrEmpty(cncodeField.getText().toString());
		productData.unitSymbol = StringUtil.trimOrEmpty(unitField.getText().toString());
		String snet = StringUtil.trimOrEmpty(nettoField.getText().toString());
		String sgross = StringUtil.trimOrEmpty(bruttoField.getText().toString());
		try {
			// A price that does not parse, such as an empty or malformed field, is stored as 0.0
			// instead of stopping the save.
			productData.netPrice = Double.parseDouble(snet);
		} catch (NumberFormatException e) {
			productData.netPrice = 0.0;
		}
		try {
			productData.grossPrice = Double.parseDouble(sgross);
		} catch (NumberFormatException e) {
			productData.grossPrice = 0.0;
		}
		productData.vatSymbol = StringUtil.trimOrEmpty(vatField.getText().toString());
		productData.gtu = StringUtil.trimOrEmpty(gtuField.getText().toString());

		// The GTU id is looked up from the name just read, so a name missing from the dictionary
		// gets whatever id findIdByName returns for it.
		productData.gtuId = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.gtu_, productData.gtu);

		String errorText = "";
		int err = 0;

		// Symbol, name, unit and VAT are all required. Each empty one sets the same message, so
		// only one error text is shown however many are empty.
		if (productData.symbol.length() < 1) {
			err = 1;
			errorText = getResources().getString(R.string.err_emty);
		}

		if (productData.name.length() < 1) {
			err = 1;
			errorText = getResources().getString(R.string.err_emty);
		}

		if (productData.unitSymbol.length() < 1) {
			err = 1;
			errorText = getResources().getString(R.string.err_emty);
		}

		if (productData.vatSymbol.length() < 1) {
			err = 1;
			errorText = getResources().getString(R.string.err_emty);
		}

		// Errors block only the sending phase. When op is 0 the else branch runs even if a field
		// is empty, because the server has already answered.
		if (err > 0 && op >= 1) {
			AppController.defaultInstance.showError((HostActivity) getActivity(), errorText);
		}
		else {
			if (op >= 1) {
				// A visible bar means a save request is still running, so a second tap is ignored
				// until the response hides it.
				if (isProgressVisible()) return;
				progressBar.setVisibility(View.VISIBLE);
				ApiTask task = new ApiTask();
				task.setCallback(this, "product.save");
				String actAndId = "\"action\":\"add\"";
				// With an id of 1 or more the request edits that record. For example, id 7 gives
				// "action":"edit", "id":7. Otherwise it adds a new product.
				if (productData.id >= 1) {
					actAndId = "\"action\":\"edit\", \"id\":" + Integer.toString(productData.id).trim();
				}

				// The body is built by string concatenation. Text values go through escapeJs,
				// while dictionary ids and prices are written bare as numbers, for example
				// "pnetto":12.5.
				String jsonstr = "\"type\":" + Integer.toString(productData.type) + ", ";
				jsonstr += "\"symbol\":\"" + StringUtil.escapeJs(productData.symbol) + "\", ";
				jsonstr += "\"name\":\"" + StringUtil.escapeJs(productData.name) + "\", ";
				jsonstr += "\"prcode\":\"" + StringUtil.escapeJs(productData.prCode) + "\", ";
				jsonstr += "\"desc\":\"" + StringUtil.escapeJs(productData.description) + "\", ";
				jsonstr += "\"cncode\":\"" + StringUtil.escapeJs(productData.cnCode) + "\", ";
				jsonstr += "\"gtuid\":" + Integer.toString(DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.gtu_, productData.gtu)) + ", ";
				jsonstr += "\"vatid\":" + Integer.toString(DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.taxrates_, productData.vatSymbol)) + ", ";
				jsonstr += "\"vatsm\":\"" + StringUtil.escapeJs(productData.vatSymbol) + "\", ";
				jsonstr += "\"unitid\":" + Integer.toString(DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.units_, productData.unitSymbol)) + ", ";
				jsonstr += "\"unitsm\":\"" + StringUtil.escapeJs(productData.unitSymbol) + "\", ";
				jsonstr += "\"pnetto\":" + Double.toString(productData.netPrice) + ", ";
				jsonstr += "\"pbrutto\":" + Double.toString(productData.grossPrice);

				// The JSON object is sent to the "products" endpoint, and the reply comes back
				// through onResponse.
				task.execute("products", "{" + actAndId + ", " + jsonstr + "}");
			}
			else {
				// Runs for both new and edited products before branching on the id.
				DictionaryLoader.instance.update(1, DictionaryLoader.DictionaryKind.products_);
				if (productData.id >= 1) {
					// For an edited product the bar is hidden, the view changes, and the product
					// dictionary is reloaded, with no need to read the response.
					progressBar.setVisibility(View.GONE);
					AppController.defaultInstance.showFragment(this);
					DictionaryLoader.instance.load(DictionaryLoader.DictionaryKind.products_);
				}
				else {
					progressBar.setVisibility(View.GONE);
					int ret = 0;
					try {
						// For a new product the server reply must carry an "id". For example,
						// {"id":42} leads to loadProduct(42, …). A missing, non-numeric or below-1
						// id shows err_save1.
						JSONObject jsonObj = new JSONObject(StringUtil.trimOrEmpty(AppController.defaultInstance.getResponse()));
						try {
							ret = jsonObj.getInt("id");
						} catch (Exception e) {
							ret = 0;
						}
						if (ret < 1) {
							AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_save1));
						}
						else {
							DictionaryLoader.instance.load(DictionaryLoader.DictionaryKind.products_);
							AppController.defaultInstance.showFragment(this);
							RecordController.defaultInstance.loadProduct(ret, (HostActivity) getActivity(), this.progressBar);
						}
					} catch (JSONException ex) {
						AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_save1));
					}
				}
			}
		}
	}

}
