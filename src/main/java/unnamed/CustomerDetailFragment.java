/*
 * Shows one customer's details, with buttons to start an invoice, list the customer's invoices,
 * edit it or delete it. The customer passed to the constructor is stored with keepRecord and read
 * back in onCreateView, which also binds the views; onActivityCreated then fills them and wires
 * the buttons. Deleting takes two steps: the confirmed button sends a request tagged
 * customer.delete, and the reply comes back through onResponse to finish. The progress bar marks a
 * request in flight and blocks a second one.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;
import com.dradavex.pl.R;

public class CustomerDetailFragment extends BaseFragment implements ResponseHandler {
	/** <summary> Customer details view controls </summary> */
	public TextView nameView, streetView, cityView, countryView, taxIdView,
					 emailView, websiteView, phoneView, mobileView,
					 bankNameView, bankAccountView, bankSwiftView;
	public ProgressBar progressBar;
	public Button invoiceButton, invoiceListButton,
					editButton, deleteButton;
	public Customer customer;

	/**
	 * args must hold at least two entries, passed in order to showServerMessage, or indexing
	 * throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onMessage(int requestId, String... args) {
		AppController.defaultInstance.showServerMessage(requestId, args[0], args[1]);
	}

	/**
	 * Only the customer.delete tag is handled and other tags are ignored; tag must not be null.
	 */
	@Override
	public void onResponse(int requestId, String tag) {
		if (tag.equals("customer.delete")) {
			onDeleteResponse();
		}
	}

	/**
	 * This form leaves customer null until onCreateView loads it through keptRecord.
	 */
	public CustomerDetailFragment() {
	}

	public CustomerDetailFragment(Customer state) {
		customer = state;
		keepRecord(state);
	}
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// Runs after onCreateView, so every view field is bound by the time populateViews uses it.
		populateViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// Reloading here means a fragment built with the no-arg constructor still has a customer
		// before populateViews runs.
		customer = keptRecord();
		View result = inflater.inflate(R.layout.fx13_01_customers_v_,  container, false);
		
		emailView = (TextView) result.findViewById(R.id.text_email_);
		nameView = (TextView) result.findViewById(R.id.text_name_);
		
		streetView = (TextView) result.findViewById(R.id.text_street_);
		cityView = (TextView) result.findViewById(R.id.text_code_city_);
		countryView = (TextView) result.findViewById(R.id.text_country_);
		
		taxIdView = (TextView) result.findViewById(R.id.text_taxid_);
		websiteView = (TextView) result.findViewById(R.id.text_website_);
		
		phoneView = (TextView) result.findViewById(R.id.text_sphone_);
		mobileView = (TextView) result.findViewById(R.id.text_mphone_);
		
		bankNameView = (TextView) result.findViewById(R.id.text_bank_name_);
		bankAccountView = (TextView) result.findViewById(R.id.text_bank_account_);
		bankSwiftView = (TextView) result.findViewById(R.id.text_bank_swift_);
		
		invoiceButton = (Button) result.findViewById(R.id.btn_invoice_);
		invoiceListButton = (Button) result.findViewById(R.id.btn_inv_list_);
		
		editButton = (Button) result.findViewById(R.id.btn_edit_);
		deleteButton = (Button) result.findViewById(R.id.btn_delete_);
		
		progressBar = (ProgressBar) result.findViewById(R.id.progress_bar_);
		// Starts hidden because isProgressVisible reads a visible bar as a request in flight.
		progressBar.setVisibility(View.GONE);
		
		return result;
	}
	
	/** 
	 * Populate views with customer data 
	 * 
	 */
	public void populateViews() {
		final int attId = 0;
		String name, street, city, taxId, codePart, cityPart;
		String email, website, phone, mobile;
		
		name = StringUtil.shared.collapseWhitespace(customer.name);
		nameView.setText(name);
		street = StringUtil.shared.collapseWhitespace(customer.street);
		streetView.setText(street);

		// Code and city are joined and then trimmed, so a missing part leaves no stray space:
		// 12-345 and Town give 12-345 Town, an empty code and Town give Town, and both empty give
		// an empty string, which hides cityView.
		codePart = customer.postalCode.trim();
		cityPart = customer.city.trim();
		
		city = codePart + " " + cityPart;
		city = city.trim();

		taxId = customer.taxId.trim();
		// Only a non-empty tax id gets the localized label in front of it.
		if (taxId.length() >= 1) {
			taxId = getResources().getString(R.string.customer_taxid) + " " + taxId;
		}
		
		email = customer.email.trim();
		
		customer.country.trim();
		getResources().getString(R.string.customer_poland).trim();
		
		website = customer.website.trim();
		phone = customer.stationaryPhone.trim();
		mobile = customer.mobilePhone.trim();
		
		if (city.length() >= 1) {
			cityView.setText(StringUtil.shared.collapseWhitespace(city));
			cityView.setVisibility(View.VISIBLE);
		} else {
			cityView.setVisibility(View.GONE);
		}
		
		// Each optional view is hidden and filled first, then shown below only if the customer's
		// raw field is non-empty; the check uses the untrimmed field, not the collapsed text.
		countryView.setVisibility(View.GONE);
		countryView.setText(StringUtil.shared.collapseWhitespace(customer.country));

		taxIdView.setVisibility(View.GONE);
		taxIdView.setText(StringUtil.shared.collapseWhitespace(taxId));
		
		emailView.setVisibility(View.GONE);
		emailView.setText(StringUtil.shared.collapseWhitespace(email));

		websiteView.setVisibility(View.GONE);
		websiteView.setText(StringUtil.shared.collapseWhitespace(website));

		phoneView.setVisibility(View.GONE);
		phoneView.setText(StringUtil.shared.collapseWhitespace(phone));

		mobileView.setVisibility(View.GONE);
		mobileView.setText(StringUtil.shared.collapseWhitespace(mobile));
		
		bankNameView.setVisibility(View.GONE);
		bankNameView.setText(StringUtil.shared.collapseWhitespace(customer.bankName));
		
		bankAccountView.setVisibility(View.GONE);
		bankAccountView.setText(StringUtil.shared.collapseWhitespace(customer.bankAccount));
		
		bankSwiftView.setVisibility(View.GONE);
		bankSwiftView.setText(StringUtil.shared.collapseWhitespace(customer.bankSwift));
		
		if (customer.country.length() >= 1) {
			countryView.setVisibility(View.VISIBLE);
		}

		if (customer.taxId.length() >= 1) {
			taxIdView.setVisibility(View.VISIBLE);
		}
		
		if (customer.email.length() >= 1) {
			emailView.setVisibility(View.VISIBLE);
		}

		if (customer.website.length() >= 1) {
			websiteView.setVisibility(View.VISIBLE);
		}
		
		if (customer.stationaryPhone.length() >= 1) {
			phoneView.setVisibility(View.VISIBLE);
		}

		if (customer.mobilePhone.length() >= 1) {
			mobileView.setVisibility(View.VISIBLE);
		}
		
		if (customer.bankName.length() >= 1) {
			bankNameView.setVisibility(View.VISIBLE);
		}

		if (customer.bankAccount.length() >= 1) {
			bankAccountView.setVisibility(View.VISIBLE);
		}
		
		if (customer.bankSwift.length() >= 1) {
			bankSwiftView.setVisibility(View.VISIBLE);
		}
		
		// Opens the invoice editor on a new, empty invoice for this customer's id, with
		// progressBar passed along.
		invoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				final InvoiceDocument invoiceItem = new InvoiceDocument();
				
				RecordController.defaultInstance.openInvoiceEditor(1, false, false, true, invoiceItem, 
												   customer.id, attId, 0, 
												   (HostActivity)getActivity(), progressBar);
			}
		});
		
		invoiceListButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				// The shared filter and search key are set before the list fragment is created, so
				// it finds them already in place.
				InvoiceDocument.sharedInstance.filterCustomerId = customer.id;
				Customer.current.customersSearchKey = "";
				AppController.defaultInstance.replaceFragment((HostActivity)getActivity(),
															  new InvoiceListFragment());
			}
		});
		
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				openEditor();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				// Deletion starts only from the dialog's OK action, as step 1 of performDelete.
				DialogInterface.OnClickListener actionOk = new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						performDelete(1);						
					}
		        };
				AppController.defaultInstance.showMessage((HostActivity)getActivity(),
														  getResources().getString(R.string.ask_customer_delete),
														  actionOk);
			}
	    });
	}
	
	public void openEditor() {
		// Editing needs both the paytypes_ and countries_ dictionaries loaded; otherwise an error
		// is shown and no editor opens.
		if (DictionaryLoader.instance.isLoaded(DictionaryLoader.DictionaryKind.paytypes_)
				&& DictionaryLoader.instance.isLoaded(DictionaryLoader.DictionaryKind.countries_)) {
			AppController.defaultInstance.replaceFragment((HostActivity)getActivity(),
					  									  new CustomerEditFragment(customer));			
		} else {
			AppController.defaultInstance.showError((HostActivity)getActivity(),
													getResources().getString(R.string.err_dict));
		}
	}
	
	public final boolean isProgressVisible() {
		// Any exception, such as progressBar still being null before onCreateView, falls through
		// to false.
		try {
			if (progressBar.getVisibility() == View.VISIBLE) {				
				return true;
			}
		} catch(Exception error) {
			// Pass
		}

		return false;
	}
	
	/** <summary> Called when the delete request has completed </summary> */
	public void onDeleteResponse() {
		performDelete(0);
	}
	
	/** <summary> Sends the delete request (1), or finishes it after the response (0) </summary> */
	public void performDelete(int step) {
		// A step of 1 or more sends the request; 0 or less finishes it after the reply.
		if (step >= 1) {
			// A visible bar means a delete is already in flight, so a second tap does nothing.
			if (isProgressVisible()) {
				return;
			}
			
			progressBar.setVisibility(View.VISIBLE);

			// For customer id 42 the body is {"action":"delete", "id":42, "all":1}.
			String requestJson = "{\"action\":\"delete\", \"id\":" + Integer.toString(customer.id).trim() + ", \"all\":1}";
			
			ApiTask query = new ApiTask();
			
			// This tag is the one onResponse matches to route the reply to onDeleteResponse.
			query.setHandler(this, "customer.delete");
			query.execute("customers", requestJson);			
		} else {
			// After the reply the customers dictionary is updated, the bar is hidden, and this
			// fragment is passed to showFragment.
			DictionaryLoader.instance.update(1, DictionaryLoader.DictionaryKind.customers_);
			
			progressBar.setVisibility(View.GONE);
			
			AppController.defaultInstance.showFragment(this);			
		}
	}
}
