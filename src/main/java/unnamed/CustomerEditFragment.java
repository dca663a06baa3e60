/*
 * Edits one customer record: a form filled by hand, or filled from a remote lookup by tax id that
 * needs a captcha first. onCreateView binds the views and listeners, and onActivityCreated calls
 * populateFields, which shows either the lookup panel (it starts a captcha request) or the edit
 * form. Each network action runs in two steps: with step 1 a handler builds a JSON command and
 * sends it through an ApiTask registered under a job id, and onResponse later calls the same
 * handler with step 0 to read the reply stored under the saved request id. A visible progress bar
 * marks a request in flight and blocks new sends. A finished record goes back to an
 * InvoiceEditFragment target through pendingOp and loadCustomerData, or is opened through
 * RecordController.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import com.dradavex.pl.R;

/**
 * The ValidFragment lint check flags fragments whose constructors take arguments, and all three
 * constructors here do. The customer passed in is edited in place: the form is copied into it on
 * each save step and the lookup overwrites it.
 */
@SuppressLint("ValidFragment")
public
class CustomerEditFragment extends BaseFragment implements ResponseHandler{
	/**
	 * Server token from the latest captcha reply; it is sent back as "xsid" with each lookup read
	 * or update, so a lookup needs a captcha reply first.
	 */
	public String				xsid;
	public String				captchaSession;

	public TextView			captchaLabel;
	public TextView			captchaRefreshLabel;
	public TextView			rewriteLabel;
	public EditText			gusTaxIdEdit;
	public ImageView			captchaImage;
	public ProgressBar			progressBar;
	public EditText			rewriteEdit;

	public EditText			emailEdit;
	public EditText			symbolEdit;
	public EditText			nameEdit;
	public EditText			streetEdit;
	public EditText			codeEdit;
	public EditText			cityEdit;
	public EditText			countryEdit;
	public EditText			taxIdEdit;
	public EditText			taxUeEdit;
	public EditText			traIdEdit;
	public EditText			krsIdEdit;
	public EditText			peselEdit;
	public EditText			payTypeEdit;
	public EditText			sphoneEdit;
	public EditText			mphoneEdit;
	public EditText			websiteEdit;

	public Button				selectButton;
	public Button				updateButton;
	public Button				findButton;
	public Button				editButton;
	public Button				saveButton;
	public Button				cancelButton1;
	public Button				cancelButton2;

	public RelativeLayout		buttonLayout;
	public RelativeLayout		gusLayout;
	public RelativeLayout		editLayout;
	public RelativeLayout		existsLayout;
	/**
	 * Id of an existing local customer whose tax id matches the lookup field, set by the text
	 * watcher; the select button and the lookup-update request use it. Starts at 0.
	 */
	public int					customerId;
	/**
	 * Shared by the captcha, read and update lookups; the progress-bar guard keeps one in flight,
	 * so each response handler reads the reply of the latest request.
	 */
	public int					gusRequestId;
	/**
	 * Shared by the full save and by the address update, whose reply handlers both read the
	 * response stored under this id.
	 */
	public int					saveRequestId;

	/**
	 * After a new record is saved, 0 opens it through RecordController, and 1 or more hands its id
	 * to target. With a target, 2 or more makes loadCustomerData get 2, and lower values make it
	 * get 1.
	 */
	public int					mode;
	/**
	 * Cast to InvoiceEditFragment wherever it is non-null, so any other fragment type passed here
	 * fails at that cast.
	 */
	public BaseFragment		target;
	public Customer			customer;
	/**
	 * While true and the customer is new (id below 1), populateFields shows the lookup panel and
	 * the tax id watcher reports matches; a successful lookup read or the edit button clears it.
	 */
	public boolean				gusActive;

	/**
	 * Mode 0, no target and lookup off, so a new customer goes straight to the edit form.
	 */
	public
	CustomerEditFragment
		(Customer value) {
		xsid = "";
		captchaSession = "";
		gusRequestId = 0;
		saveRequestId = 0;
		customerId = 0;
		customer = value;
		mode = 0;
		target = null;
		gusActive = false;
	}

	/**
	 * The only constructor that sets mode and target, which are needed for the id to reach an
	 * invoice.
	 */
	public
	CustomerEditFragment
		(Customer value, int mode, BaseFragment target, boolean active) {
		xsid = "";
		captchaSession = "";
		gusRequestId = 0;
		saveRequestId = 0;
		customerId = 0;
		customer = value;
		this.mode = mode;
		this.target = target;
		gusActive = active;
	}

	/**
	 * Like the one-argument form, but the lookup panel can be turned on for a new customer.
	 */
	public
	CustomerEditFragment
		(Customer value, boolean active) {
		xsid = "";
		captchaSession = "";
		gusRequestId = 0;
		saveRequestId = 0;
		customerId = 0;
		customer = value;
		mode = 0;
		target = null;
		gusActive = active;
	}

	/**
	 * Step 1 only sends. The result arrives later through onResponse, which calls saveCustomer(0).
	 */
	public void
	saveCustomerAsync
		() {
		saveCustomer(1);
	}

	/**
	 * Both cancel buttons come here. The successful save and select paths make the same
	 * showFragment(this) call to leave the form.
	 */
	public void
	closeDialog
		() {
		AppController.defaultInstance.showFragment(this);
	}

	/**
	 * The progress bar doubles as the in-flight flag for all requests. Any exception, such as a
	 * null progressBar before onCreateView has run, counts as not visible.
	 */
	public final
	boolean
	isProgressVisible
		() {
		try {
			if (progressBar.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Step 0 with no values reads the reply to the address update; the arguments are unused in
	 * that branch.
	 */
	public void
	onCustomerUpdateResponse
		() {
		updateCustomer(0, 0, null, null, null, null);
	}

	/**
	 * Sends an address-only update of an existing record (name, street, code, city) when step and
	 * id are both at least 1; any other call reads the reply of the request stored under
	 * saveRequestId.
	 */
	public void
	updateCustomer
		( int step
		, int id
		, String name
		, String street
		, String code
		, String city ) {
		String jsonCall;

		name = FormatUtils.StringUtil.trimOrEmpty(name);
		street = FormatUtils.StringUtil.trimOrEmpty(street);
		code = FormatUtils.StringUtil.trimOrEmpty(code);
		city = FormatUtils.StringUtil.trimOrEmpty(city);

		int ok = 0;
		JSONObject obj;
		// Both must hold to send, so step 1 with id 0 also falls into the reply branch.
		if (step >= 1 && id >= 1) {
			ApiTask task = new ApiTask();
			saveRequestId = task.register(this, "customer.update");
			// Strings are escaped and quoted, and the id goes in bare as a number: id 42 with name
			// Abc gives { "action":"update", "id":42, "name":"Abc", ... }.
			jsonCall = "{ \"action\":\"update\"" + ", \"id\":"
					+ Integer.toString(id) + ", \"name\":\""
					+ FormatUtils.StringUtil.escapeJs(name) + "\", \"street\":\""
					+ FormatUtils.StringUtil.escapeJs(street) + "\", \"code\":\""
					+ FormatUtils.StringUtil.escapeJs(code) + "\", \"city\":\""
					+ FormatUtils.StringUtil.escapeJs(city) + "\" }";
			task.execute(new String[]{ "customers", jsonCall });
		} else {
			try {
				// Missing "id" or "ok" keys leave 0 through the empty catches, so a reply without
				// ok counts as failure; text that does not parse as JSON shows the same save
				// error.
				obj = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(saveRequestId)));
				id = 0;
				try {
					id = obj.getInt("id");
				} catch (Exception ex) {
				}
				ok = 0;
				try {
					ok = obj.getInt("ok");
				} catch (Exception ex) {
				}
				if (ok >= 1) {
					// pendingOp is set before showFragment and then read back for
					// loadCustomerData, so the invoice gets the id from the reply. A mode below 2,
					// 0 included, passes 1.
					AppController.defaultInstance.pendingOp = id;
					AppController.defaultInstance.showFragment(this);
					if (target != null) {
						InvoiceEditFragment invoice = (InvoiceEditFragment) target;
						if (mode >= 2) {
							invoice.loadCustomerData(2, AppController.defaultInstance.pendingOp);
						} else {
							invoice.loadCustomerData(1, AppController.defaultInstance.pendingOp);
						}
					}
				} else {
					AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_save1));
				}
			} catch (JSONException ex) {
				AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_save1));
			}
		}
	}

	public void
	onGusCaptchaResponse
		() {
		handleGusCaptcha(0);
	}

	/**
	 * Step 1 asks the server for a captcha image; step 0 shows the image and keeps the xsid and
	 * session values that the lookup read and update need.
	 */
	public void
	handleGusCaptcha
		(int step) {

		if (step >= 1) {
			// A request already in flight blocks this one; the refresh label and populateFields
			// both come here.
			if (isProgressVisible() == true) {
				return;
			}
			progressBar.setVisibility(View.VISIBLE);

			String			cmd;

			ApiTask task = new ApiTask();
			gusRequestId = task.register(this, "customer.gus.captcha");
			cmd = "{" + "\"action\":\"gus\", \"what\":\"captcha\"}";
			task.execute(new String[]{ "customers", cmd });
			// Text typed for an earlier captcha would not match the new one.
			rewriteEdit.setText("");

		} else {
			JSONObject obj = null;
			String xsid1 = "";
			String session1 = "";
			String file = "";
			// Hidden before parsing, so every reply, good or bad, makes sending possible again.
			progressBar.setVisibility(View.GONE);
			try {
				obj = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(gusRequestId)));
				int ok = 0;
				try {
					ok = obj.getInt("ok");
				} catch (Exception ex) {
				}
				xsid1 = "";
				try {
					xsid1 = obj.getString("xsid");
				} catch (Exception ex) {
				}
				session1 = "";
				try {
					session1 = obj.getString("session");
				} catch (Exception ex) {
				}
				file = "";
				try {
					file = obj.getString("file");
				} catch (Exception ex) {
				}
				// All four values must be present. If any is missing, an error shows and the
				// earlier xsid and session stay in place.
				if (ok < 1 || xsid1.length() < 1	|| session1.length() < 1
						|| file.length() < 1) {
					AppController.defaultInstance.showError((HostActivity) getActivity(),	
							  getResources().getString(R.string.err_gus_captcha));
					return;		
				}
				// Stored only after the check above, trimmed, and only then is the image decoded.
				xsid = xsid1.trim();
				captchaSession = session1.trim();
				// "file" holds the image as Base64. BitmapFactory.decodeByteArray returns null for
				// bytes it cannot decode.
				byte[] imageAsBytes = Base64.decode(file, Base64.DEFAULT);
				Bitmap bm = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
				captchaImage.setColorFilter(f);
				// inverts the colours of the captcha image
				float[] colorTransform = { -1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f,
						 -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f,
						255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
				ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
				captchaImage.setColorFilter(colorFilter);
				captchaImage.setImageBitmap(bm);
				// The captcha and the field its text is typed into show once an image has come.
				captchaLabel.setVisibility(View.VISIBLE);
				captchaImage.setVisibility(View.VISIBLE);
				captchaRefreshLabel.setVisibility(View.VISIBLE);
				rewriteLabel.setVisibility(View.VISIBLE);
				rewriteEdit.setVisibility(View.VISIBLE);
				gusTaxIdEdit.getText().toString().trim().length();
				// Focus returns to the tax id field once the captcha is on screen.
				gusTaxIdEdit.requestFocus();
			} catch (JSONException ex) {
				// The error message is shown inside its own try, and any failure while showing it
				// is dropped.
				try {
					AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_gus_captcha));
				} catch (Exception ex1) {
				}
			}
		}
	}

	public void
	onGusReadResponse
		() {
		handleGusRead(0);
	}

	/**
	 * Step 1 sends the typed captcha text, the stored xsid and the typed tax id as "gusid"; step 0
	 * copies the found company into the customer and switches to the edit form. Both fields are
	 * read on every call, but only the send step uses them.
	 */
	public void
	handleGusRead
		(int step) {
		String taxId = gusTaxIdEdit.getText().toString().trim();
		String rewrite = rewriteEdit.getText().toString().trim();

		if (step >= 1) {
			if (isProgressVisible() == true) {
				return;
			}
			progressBar.setVisibility(View.VISIBLE);

			ApiTask task = new ApiTask();
			gusRequestId = task.register(this, "customer.gus.read");
			String cmd = "{" + "\"action\":\"gus\", \"what\":\"read\""
					+ ", \"captcha\":\"" + FormatUtils.StringUtil.escapeJs(rewrite) + "\"" + ", \"xsid\":\""
					+ FormatUtils.StringUtil.escapeJs(xsid) + "\"" + ", \"gusid\":\""
					+ FormatUtils.StringUtil.escapeJs(taxId) + "\"}";
			task.execute(new String[]{ "customers", cmd });

		} else {
			JSONObject obj = null;
			String symbol = "";
			String name = "";
			String street = "";
			String pcode = "";
			String city = "";
			String nip = "";
			String emailText = "";
			// Hidden first, so failures below also free the guard.
			progressBar.setVisibility(View.GONE);
			try {
				obj = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(gusRequestId)));
				int ok = 0;
				try {
					ok = obj.getInt("ok");
				} catch (Exception ex) {
				}
				symbol = "";
				try {
					symbol = obj.getString("symbol");
				} catch (Exception ex) {
				}
				name = "";
				try {
					name = obj.getString("name");
				} catch (Exception ex) {
				}
				street = "";
				try {
					street = obj.getString("street");
				} catch (Exception ex) {
				}
				pcode = "";
				try {
					pcode = obj.getString("pcode");
				} catch (Exception ex) {
				}
				city = "";
				try {
					city = obj.getString("city");
				} catch (Exception ex) {
				}
				nip = "";
				try {
					nip = obj.getString("nip");
				} catch (Exception ex) {
				}
				// email is set from emailText, which is always "" here, and the phones and
				// website are emptied too. The lookup supplies name, symbol, address and tax id,
				// and country comes from the customer_poland string.
				if (ok >= 1) {
					emailText = "";
					customer.email = FormatUtils.StringUtil.trimOrEmpty(emailText);
					customer.symbol = FormatUtils.StringUtil.trimOrEmpty(symbol);
					customer.name = FormatUtils.StringUtil.trimOrEmpty(name);
					customer.street = FormatUtils.StringUtil.trimOrEmpty(street);
					customer.postalCode = FormatUtils.StringUtil.trimOrEmpty(pcode);
					customer.city = FormatUtils.StringUtil.trimOrEmpty(city);
					customer.country = FormatUtils.StringUtil.trimOrEmpty(getResources().getString(R.string.customer_poland));
					nip = FormatUtils.StringUtil.trimOrEmpty(nip);
					// An empty "nip" in the reply falls back to the typed tax id: reply nip ""
					// with field "123" gives taxId "123".
					if (nip.length() >= 1) {
						customer.taxId = FormatUtils.StringUtil.trimOrEmpty(nip);
					} else {
						customer.taxId = FormatUtils.StringUtil.trimOrEmpty(gusTaxIdEdit.getText().toString());
					}
					customer.stationaryPhone = "";
					customer.mobilePhone = "";
					customer.website = "";
					// The pay type is taken from what the form shows now, so a choice made before
					// the lookup survives it.
					customer.payType = DictionaryLoader.instance.findId(DictionaryKind.paytypes_, payTypeEdit.getText().toString());
					// Must be cleared before populateFields, or that call would show the lookup
					// panel again and request a new captcha.
					gusActive = false;
					populateFields();

				} else {
					AppController.defaultInstance.showError((HostActivity) getActivity(),
							getResources().getString(R.string.err_gus_read));
				}
			} catch (JSONException ex) {
				AppController.defaultInstance.showError((HostActivity) getActivity(),
						getResources().getString(R.string.err_gus_read));
			}
		}
	}

	public void
	onGusUpdateResponse
		() {
		handleGusUpdate(0);
	}

	/**
	 * Refreshes an existing record from the lookup. Step 1 sends the same read command with the
	 * matched customerId added. On success, step 0 passes the reply's id, name, street, pcode and
	 * city to updateCustomer(1, ...), which starts a second request, answered through
	 * onCustomerUpdateResponse. Symbol and nip are parsed but not forwarded.
	 */
	public void
	handleGusUpdate
		(int step) {
		String taxId = gusTaxIdEdit.getText().toString().trim();
		String rewrite = rewriteEdit.getText().toString().trim();

		if (step >= 1) {
			if (isProgressVisible() == true) {
				return;
			}
			progressBar.setVisibility(View.VISIBLE);

			String			cmd;

			ApiTask task = new ApiTask();
			gusRequestId = task.register(this, "customer.gus.update");
			// The command text matches handleGusRead except for the extra "id" field; the job id
			// registered above is what routes the reply here.
			cmd = "{" + "\"action\":\"gus\", \"what\":\"read\"" + ", \"id\":"
					+ Integer.toString(customerId) + ", \"captcha\":\""
					+ FormatUtils.StringUtil.escapeJs(rewrite) + "\"" + ", \"xsid\":\""
					+ FormatUtils.StringUtil.escapeJs(xsid) + "\"" + ", \"gusid\":\""
					+ FormatUtils.StringUtil.escapeJs(taxId) + "\"}";
			task.execute(new String[]{ "customers", cmd });

		} else {
			int ok = 0;
			JSONObject obj = null;
			int id = 0;
			String symbol = "";
			String name = "";
			String street = "";
			String pcode = "";
			String city = "";
			String nip = "";
			progressBar.setVisibility(View.GONE);
			try {
				obj = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(gusRequestId)));
				ok = 0;
				try {
					ok = obj.getInt("ok");
				} catch (Exception ex) {
				}
				id = 0;
				try {
					id = obj.getInt("id");
				} catch (Exception ex) {
				}
				symbol = "";
				try {
					symbol = obj.getString("symbol");
				} catch (Exception ex) {
				}
				name = "";
				try {
					name = obj.getString("name");
				} catch (Exception ex) {
				}
				street = "";
				try {
					street = obj.getString("street");
				} catch (Exception ex) {
				}
				pcode = "";
				try {
					pcode = obj.getString("pcode");
				} catch (Exception ex) {
				}
				city = "";
				try {
					city = obj.getString("city");
				} catch (Exception ex) {
				}
				nip = "";
				try {
					nip = obj.getString("nip");
				} catch (Exception ex) {
				}
				if (ok >= 1) {
					updateCustomer(1, id, name, street, pcode, city);

				} else {
					AppController.defaultInstance.showError((HostActivity) getActivity(),
							getResources().getString(R.string.err_gus_read));
				}
			} catch (JSONException ex) {
				AppController.defaultInstance.showError((HostActivity) getActivity(),
						getResources().getString(R.string.err_gus_read));
			}
		}
	}

	/**
	 * Copies the customer into the form and picks the panel. An existing record, or lookup turned
	 * off, shows the edit form; a new record with lookup on shows the lookup panel and starts a
	 * captcha request.
	 */
	public void
	populateFields
		() {
		emailEdit.setText(customer.email);
		symbolEdit.setText(customer.symbol);
		nameEdit.setText(customer.name);
		streetEdit.setText(customer.street);
		codeEdit.setText(customer.postalCode);
		cityEdit.setText(customer.city);
		// An empty country is replaced by the device locale's display country, which is written
		// back into the customer as well as the field.
		if (customer.country.length() <= 0) {
			customer.country = Locale.getDefault().getDisplayCountry();
		}
		countryEdit.setText(customer.country);
		taxIdEdit.setText(customer.taxId);
		taxUeEdit.setText(customer.euTaxId);
		traIdEdit.setText(customer.traId);
		krsIdEdit.setText(customer.krsId);
		peselEdit.setText(customer.pesel);
		// The stored pay type is an id; the field shows its dictionary name, and saveCustomer maps
		// the name back to an id.
		payTypeEdit.setText(DictionaryLoader.instance.lookupName(DictionaryKind.paytypes_, customer.payType));
		sphoneEdit.setText(customer.stationaryPhone);
		mphoneEdit.setText(customer.mobilePhone);
		websiteEdit.setText(customer.website);
		// Example: id 0 with gusActive true gives the lookup panel; id 0 with gusActive false, or
		// any id of 1 or more, gives the edit form.
		if (customer.id >= 1 || gusActive == false) {
			findButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			cancelButton1.setVisibility(View.GONE);
			cancelButton2.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			gusLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			emailEdit.requestFocus();
		} else {
			findButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			cancelButton1.setVisibility(View.VISIBLE);
			cancelButton2.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			gusLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			// Each time the lookup panel is shown, a new captcha is fetched, unless a request is
			// already in flight.
			handleGusCaptcha(1);
			gusTaxIdEdit.requestFocus();
		}
	}

	public void
	onSaveResponse
		() {
		saveCustomer(0);
	}

	/**
	 * Both steps first copy every field, trimmed, from the form into the customer. Step 1 checks
	 * it and sends an add or edit; step 0 handles the reply.
	 */
	public void
	saveCustomer
		(int step) {
		customer.email = FormatUtils.StringUtil.trimOrEmpty(emailEdit.getText().toString());
		customer.symbol = FormatUtils.StringUtil.trimOrEmpty(symbolEdit.getText().toString());
		customer.name = FormatUtils.StringUtil.trimOrEmpty(nameEdit.getText().toString());
		customer.street = FormatUtils.StringUtil.trimOrEmpty(streetEdit.getText().toString());
		customer.postalCode = FormatUtils.StringUtil.trimOrEmpty(codeEdit.getText().toString());
		customer.city = FormatUtils.StringUtil.trimOrEmpty(cityEdit.getText().toString());
		customer.country = FormatUtils.StringUtil.trimOrEmpty(countryEdit.getText().toString());
		customer.taxId = FormatUtils.StringUtil.trimOrEmpty(taxIdEdit.getText().toString());
		customer.euTaxId = FormatUtils.StringUtil.trimOrEmpty(taxUeEdit.getText().toString());
		customer.traId = FormatUtils.StringUtil.trimOrEmpty(traIdEdit.getText().toString());
		customer.krsId = FormatUtils.StringUtil.trimOrEmpty(krsIdEdit.getText().toString());
		customer.pesel = FormatUtils.StringUtil.trimOrEmpty(peselEdit.getText().toString());
		customer.payType = DictionaryLoader.instance.findId(DictionaryKind.paytypes_, payTypeEdit.getText().toString());
		customer.stationaryPhone = FormatUtils.StringUtil.trimOrEmpty(sphoneEdit.getText().toString());
		customer.mobilePhone = FormatUtils.StringUtil.trimOrEmpty(mphoneEdit.getText().toString());
		customer.website = FormatUtils.StringUtil.trimOrEmpty(websiteEdit.getText().toString());

		// Name and country are required. The check runs on the send step only; the response
		// step reads the reply whatever the form holds by then.
		boolean err = false;
		if (customer.name.length() < 1) {
			err = true;
		}
		if (customer.country.length() < 1) {
			err = true;
		}
		if (err && step >= 1) {
			AppController.defaultInstance.showError((HostActivity) getActivity(),
					getResources().getString(R.string.err_emty));

		} else {
			if (step >= 1) {
				if (isProgressVisible() == true) {
					return;
				}
				progressBar.setVisibility(View.VISIBLE);

				String cmd = "";
				String action = "\"action\":\"add\"";
				// A record with id 7 sends "action":"edit", "id":7; id 0 or below sends
				// "action":"add" with no id.
				if (customer.id >= 1) {
					action = "\"action\":\"edit\"" + ", \"id\":"
							+ Integer.toString(customer.id).trim();
				}
				// Several keys differ from the field names: the postal code is sent as "code", the
				// EU tax id as "tueid" and the pay type as "dptype", the last as a bare number.
				cmd = cmd + "\"symbol\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.symbol) + "\""
						+ ", \"name\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.name) + "\""
						+ ", \"street\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.street) + "\""
						+ ", \"code\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.postalCode) + "\""
						+ ", \"city\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.city) + "\""
						+ ", \"country\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.country) + "\""
						+ ", \"taxid\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.taxId) + "\""
						+ ", \"tueid\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.euTaxId) + "\""
						+ ", \"traid\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.traId) + "\""
						+ ", \"krsid\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.krsId) + "\""
						+ ", \"pesel\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.pesel) + "\""
						+ ", \"email\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.email) + "\""
						+ ", \"sphone\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.stationaryPhone) + "\""
						+ ", \"mphone\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.mobilePhone) + "\""
						+ ", \"website\":\""
						+ FormatUtils.StringUtil.escapeJs(customer.website) + "\""
						+ ", \"dptype\":" + Integer.toString(customer.payType);
				cmd = cmd + ", \"c1\":1" + ", \"c2\":1";
				// The action goes first: {"action":"add", "symbol":"...", ..., "dptype":3, "c1":1,
				// "c2":1}.
				cmd = "{" + action + ", " + cmd + "}";

				ApiTask task = new ApiTask();
				saveRequestId = task.register(this, "customer.save");
				task.execute(new String[]{ "customers", cmd });

			} else {
				JSONObject obj;
				// This update call runs for both edit and add replies, before the branch on the
				// record id.
				DictionaryLoader.instance.update(1, DictionaryKind.customers_);
				// An edit leaves the form without reading the reply; only an add needs the new id
				// from it.
				if (customer.id >= 1) {
					progressBar.setVisibility(View.GONE);
					AppController.defaultInstance.showFragment(this);
					DictionaryLoader.instance.load(DictionaryKind.customers_);

				} else {
					progressBar.setVisibility(View.GONE);
					try {
						obj = new JSONObject(FormatUtils.StringUtil.trimOrEmpty(AppController.defaultInstance.getResponseAt(saveRequestId)));
						int id = 0;
						try {
							id = obj.getInt("id");
						} catch (Exception ex) {
						}
						// A reply without an id of 1 or more counts as a failed save.
						if (id >= 1) {
							DictionaryLoader.instance.load(DictionaryKind.customers_);
							// With mode 1 or more the new id goes to the invoice; with mode 0 the
							// saved record is loaded and opened, and the progress bar is passed
							// along.
							if (mode >= 1) {
								AppController.defaultInstance.pendingOp = id;
								AppController.defaultInstance.showFragment(this);
								if (target != null) {
									InvoiceEditFragment invoice = (InvoiceEditFragment) target;
									if (mode >= 2) {
										invoice.loadCustomerData(2, AppController.defaultInstance.pendingOp);
									} else {
										invoice.loadCustomerData(1, AppController.defaultInstance.pendingOp);
									}
								}
							} else {
								AppController.defaultInstance.showFragment(this);
								RecordController.defaultInstance.loadCustomer(id, (HostActivity) getActivity(), progressBar);
							}
						} else {
							AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_save1));
						}
					} catch (JSONException ex) {
						AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.err_save1));
					}
				}
			}
		}
	}

	/**
	 * Android calls onCreateView before this, so every view populateFields touches is bound by
	 * now.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		populateFields();
	}

	/**
	 * Inflates the form, binds each view to its field, hides the captcha widgets until an image
	 * arrives, and wires the buttons and pickers to the two-step handlers.
	 */
	@Override
	public View
	onCreateView
		( LayoutInflater inflater
		, ViewGroup container
		, Bundle savedInstanceState ) {

		View view = inflater.inflate(R.layout.fx13_01_customers_e_, container, false);
		gusLayout = (RelativeLayout) view.findViewById(R.id.inv_lay_gus);
		editLayout = (RelativeLayout) view.findViewById(R.id.inv_lay_edt);
		buttonLayout = (RelativeLayout) view.findViewById(R.id.lay_btn_std_);
		captchaLabel = (TextView) view.findViewById(R.id.label_gus_captcha_);
		captchaLabel.setVisibility(View.GONE);
		captchaRefreshLabel = (TextView) view.findViewById(R.id.label_gus_captcha_refresh_);
		captchaRefreshLabel.setVisibility(View.GONE);
		// A new captcha replaces one that was mistyped or cannot be read.
		captchaRefreshLabel.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				handleGusCaptcha(1);
			}
		});
		rewriteLabel = (TextView) view.findViewById(R.id.label_gus_rewrite_);
		rewriteLabel.setVisibility(View.GONE);
		gusTaxIdEdit = (EditText) view.findViewById(R.id.text_gus_taxid_);
		// Each change looks the typed tax id up among the local customers, and a match counts only
		// while gusActive. Mode 1 with match 15 sets customerId to 15 and swaps find/edit for
		// select/update. Mode 0 with a match shows the notice but keeps find/edit.
		gusTaxIdEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				String taxId = s.toString();
				int id = DictionaryLoader.instance.findCustomerId(taxId);
				if (gusActive == true && id >= 1) {
					customerId = id;
					existsLayout.setVisibility(View.VISIBLE);
					if (mode >= 1) {
						selectButton.setVisibility(View.VISIBLE);
						updateButton.setVisibility(View.VISIBLE);
						findButton.setVisibility(View.GONE);
						editButton.setVisibility(View.GONE);
						// The early return keeps the code below from hiding select and update
						// again.
						return;
					}
				} else {
					existsLayout.setVisibility(View.GONE);
				}
				selectButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				findButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
			}
		});
		captchaImage = (ImageView) view.findViewById(R.id.image_gus_captcha_);
		captchaImage.setVisibility(View.GONE);
		rewriteEdit = (EditText) view.findViewById(R.id.text_gus_rewrite_);
		rewriteEdit.setVisibility(View.GONE);
		emailEdit = (EditText) view.findViewById(R.id.text_email_);
		symbolEdit = (EditText) view.findViewById(R.id.text_symbol_);
		nameEdit = (EditText) view.findViewById(R.id.text_name_);
		streetEdit = (EditText) view.findViewById(R.id.text_street_);
		codeEdit = (EditText) view.findViewById(R.id.text_code_);
		cityEdit = (EditText) view.findViewById(R.id.text_city);
		countryEdit = (EditText) view.findViewById(R.id.text_country_);
		taxIdEdit = (EditText) view.findViewById(R.id.text_taxid_);
		taxUeEdit = (EditText) view.findViewById(R.id.text_taxue_);
		traIdEdit = (EditText) view.findViewById(R.id.text_traid_);
		krsIdEdit = (EditText) view.findViewById(R.id.text_krsid_);
		peselEdit = (EditText) view.findViewById(R.id.text_pesel_);
		payTypeEdit = (EditText) view.findViewById(R.id.text_dpt_);
		sphoneEdit = (EditText) view.findViewById(R.id.text_sphone_);
		mphoneEdit = (EditText) view.findViewById(R.id.text_mphone_);
		websiteEdit = (EditText) view.findViewById(R.id.text_website_);
		existsLayout = (RelativeLayout) view.findViewById(R.id.x_lay_exists_);
		existsLayout.setVisibility(View.GONE);
		selectButton = (Button) view.findViewById(R.id.btn_gus_select_);
		selectButton.setVisibility(View.GONE);
		updateButton = (Button) view.findViewById(R.id.btn_gus_update_);
		updateButton.setVisibility(View.GONE);
		findButton = (Button) view.findViewById(R.id.btn_gus_find_);
		editButton = (Button) view.findViewById(R.id.btn_gus_edit_);
		saveButton = (Button) view.findViewById(R.id.btn_add_save_);
		cancelButton1 = (Button) view.findViewById(R.id.btn_cancel1_);
		cancelButton2 = (Button) view.findViewById(R.id.btn_cancel2_);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_);
		progressBar.setVisibility(View.GONE);

		// Hands the matched existing customer to the invoice without any request; mode works as in
		// updateCustomer.
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				AppController.defaultInstance.pendingOp = customerId;
				AppController.defaultInstance.showFragment(CustomerEditFragment.this);
				if (target != null) {
					InvoiceEditFragment invoice = (InvoiceEditFragment) target;
					if (mode >= 2) {
						invoice.loadCustomerData(2, AppController.defaultInstance.pendingOp);
					} else {
						invoice.loadCustomerData(1, AppController.defaultInstance.pendingOp);
					}
				}
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				handleGusUpdate(1);
			}
		});
		// The "exists" notice is hidden so it does not stay on screen during a fresh lookup.
		findButton.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				existsLayout.setVisibility(View.GONE);
				handleGusRead(1);
			}
		});
		// Manual entry: gusActive is cleared before populateFields so it shows the edit form with
		// whatever the customer already holds.
		editButton.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				gusActive = false;
				existsLayout.setVisibility(View.GONE);
				populateFields();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				saveCustomerAsync();
			}
		});
		cancelButton1.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				closeDialog();
			}
		});
		cancelButton2.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				closeDialog();
			}
		});
		// The country field cannot be typed into; it changes only through the dictionary picker
		// below.
		countryEdit.setKeyListener(null);
		countryEdit.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				// The chosen entry is read from dictSelectedId and shown by its dictionary name;
				// saveCustomer sends that text as the country.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void
					onClick
						(DialogInterface dialog, int which) {
						countryEdit.setText(DictionaryLoader.instance.lookupName(DictionaryKind.countries_, AppController.defaultInstance.dictSelectedId));
						countryEdit.selectAll();
					}
				};
				countryEdit.requestFocus();
				// The current text is mapped back to a dictionary id so the picker can open on the
				// present choice.
				int id = DictionaryLoader.instance.findId(DictionaryKind.countries_, countryEdit.getText().toString());
				AppController.defaultInstance.showDictionaryWithCheck((HostActivity) getActivity(), DictionaryKind.countries_, id, true, listener);
			}
		});
		payTypeEdit.setOnClickListener(new View.OnClickListener() {
			public void
			onClick
				(View view) {
				// Sets the pay type text from the chosen id, and saveCustomer later maps that text
				// back to an id.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void
					onClick
						(DialogInterface dialog, int which) {
						payTypeEdit.setText(DictionaryLoader.instance.lookupName(DictionaryKind.paytypes_, AppController.defaultInstance.dictSelectedId));
						payTypeEdit.selectAll();
					}
				};
				payTypeEdit.requestFocus();
				int id = DictionaryLoader.instance.findId(DictionaryKind.paytypes_, payTypeEdit.getText().toString());
				AppController.defaultInstance.showDictionary((HostActivity) getActivity(), DictionaryKind.paytypes_, id, listener);
			}
		});
		return view;
	}

	/**
	 * Routes each reply by the job id given to ApiTask.register. The strings must match exactly,
	 * and unknown ids are ignored. The request id is not used here, since each handler reads its
	 * own stored id.
	 */
	@Override
	public void 
	onResponse
		(int requestid, String jobid) {
		if (jobid.equals("customer.save")) {
			onSaveResponse();
		} else if (jobid.equals("customer.gus.captcha")) {
			onGusCaptchaResponse();
		} else if (jobid.equals("customer.gus.read")) {
			onGusReadResponse();
		} else if (jobid.equals("customer.gus.update")) {
			onGusUpdateResponse();
		} else if (jobid.equals("customer.update")) {
			onCustomerUpdateResponse();
		}
	}

	/**
	 * Expects at least two arguments and passes the first two, with the request id, to
	 * showServerMessage.
	 */
	@Override
	public void 
	onMessage
		(int requestid, String... args) {
		AppController.defaultInstance.showServerMessage(requestid, args[0], args[1]);
	}
}
