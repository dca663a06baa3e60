/*
 * Shows the customer list and drives its loading. load(1) or a search sends a list request through
 * ApiTask and shows the progress bar. When onResponse gets the "customers.list" tag, reload()
 * renders the response kept by AppController into a fresh adapter and hides the bar. The bar's
 * visibility doubles as the in-flight flag, so a second request is dropped while one is pending,
 * and the search key lives in Customer.current so later reloads reuse it. A click either hands the
 * chosen customer to a listener fragment or opens the customer record.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

public class CustomerListFragment extends BaseFragment implements ResponseHandler {
    /**
     * 0 opens a clicked customer; 1 or more acts as a picker for listener, with 2 or more passing
     * 2 to loadCustomerData instead of 1.
     */
    public int mode = 0;
    /**
     * Cast to InvoiceEditFragment on click, so only that type may be set here when mode is 1 or
     * more.
     */
    public BaseFragment listener = null;
    public ListView listView;
    public ProgressBar progressBar;
    public CustomerAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // An empty string fails as JSON and yields an empty list, so the list stays blank until
        // the first response arrives.
        adapter = new CustomerAdapter(getActivity(), parseCustomers(""));
        listView = (ListView) getActivity().findViewById(R.id.list_customers_);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                int id_customer = AppController.instance.parseTextInt((TextView) view.findViewById(R.id.text_id));
                // The not-found placeholder carries -1, so clicking it does nothing.
                if (id_customer < 1) {
                    return;
                }
                if (mode >= 1) {
                    AppController instance = AppController.instance;
                    // The chosen id is stored in the shared controller before switching fragments,
                    // and the listener reads it back from there.
                    instance.pendingOp = id_customer;
                    instance.showFragment(CustomerListFragment.this);
                    if (listener != null) {
                        final InvoiceEditFragment fr = (InvoiceEditFragment) listener;
                        if (mode >= 2) {
                            fr.loadCustomerData(2, AppController.instance.pendingOp);
                        } else {
                            fr.loadCustomerData(1, AppController.instance.pendingOp);
                        }
                    }
                } else {
                    RecordController.defaultInstance.loadCustomer(id_customer, (HostActivity) getActivity(), progressBar);
                }
            }
        });

        // Sends the first request immediately; its result arrives through onResponse.
        load(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fx13_01_customers_, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_);
        // Starts hidden because isLoading treats a visible bar as a request in flight.
        progressBar.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResponse(int callID, String tag) {
        if (tag.equals("customers.list")) {
            reload();
        }
    }

    @Override
    public void onMessage(int callID, String... params) {
        // Expects at least two params, read at index 0 and 1.
        AppController.instance.showServerMessage(callID, params[0], params[1]);
    }

    public final boolean isLoading() {
        // Any exception, such as the bar not having been created yet, counts as not loading.
        try {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final ArrayList<CustomerRow> parseCustomers(String response) {
        ArrayList<CustomerRow> customers = new ArrayList<CustomerRow>();
        customers.clear();
        try {
            JSONObject json = new JSONObject(response);

            // A missing "rows" key throws JSONException, and the empty list is returned without
            // the placeholder.
            JSONArray arr = (JSONArray) json.get("rows");
            int count = 0;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = arr.getJSONObject(i);

                int id;
                try {
                    // Each field is read on its own, so a missing or mistyped value falls back to
                    // 0 or an empty string without dropping the whole row.
                    id = row.getInt("c1");
                } catch (Exception e) {
                    id = 0;
                }
                String name, street, code, city, country, taxid;
                try {
                    name = StringUtil.instance.trimOrEmpty(row.getString("c2"));
                } catch (Exception e) {
                    name = "";
                }
                try {
                    street = StringUtil.instance.trimOrEmpty(row.getString("c3"));
                } catch (Exception e) {
                    street = "";
                }
                try {
                    code = StringUtil.instance.trimOrEmpty(row.getString("c4"));
                } catch (Exception e) {
                    code = "";
                }
                try {
                    city = StringUtil.instance.trimOrEmpty(row.getString("c5"));
                } catch (Exception e) {
                    city = "";
                }
                try {
                    country = StringUtil.instance.trimOrEmpty(row.getString("c6"));
                } catch (Exception e) {
                    country = "";
                }
                try {
                    taxid = StringUtil.instance.trimOrEmpty(row.getString("c7"));
                } catch (Exception e) {
                    taxid = "";
                }

                // Rows with an id below 1, including those whose id failed to parse, are skipped.
                if (id >= 1) {
                    customers.add(new CustomerRow(id, name, street, code, city, country, taxid));
                    count = count + 1;
                }
            }

            // With no usable rows, one placeholder with id -1 is added so the adapter shows the
            // not-found message.
            if (count <= 0) {
                customers.add(new CustomerRow(-1, "", "", "", "", "", ""));
            }
            return customers;
        } catch (JSONException e) {
            return customers;
        }
    }

    public void reload() {
        // Mode 0 sends no request and renders the last stored response.
        refresh(0, Customer.current.customersSearchKey);
    }

    public void load(int mode) {
        refresh(mode, Customer.current.customersSearchKey);
    }

    public void refresh(int mode, String search_key) {
        if (mode == 1) {
            // Drops the call while an earlier request is still pending.
            if (isLoading()) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // The key is stored as typed (trimmed) for later reloads and escaped only in the
            // request (escapeJs), so the added escapes are not doubled.
            Customer.current.customersSearchKey = search_key.trim();
            String filter = "";
            // An empty key sends no case or search filter, so every customer is listed, sorted by
            // id descending.
            if (search_key.length() >= 1) {
                filter = ", " + "\"icase\":1, " + "\"search\":\"" + FormatUtils.StringUtil.escapeJs(Customer.current.customersSearchKey) + "\"";
            }
            ApiTask task = new ApiTask();
            task.setCallback(this, "customers.list");
            // With a key the body reads {"action":"list",
            // "columns":"id,name,street,code,city,country,taxid", "icase":1, "search":"...",
            // "sortby":"id desc"}.
            task.execute(new String[]{"customers", "{" + "\"action\":\"list\", " + "\"columns\":\"id,name,street,code,city,country,taxid\"" + filter + ", " + "\"sortby\":\"id desc\"" + "}"
            });
            return;
        }
        progressBar.setVisibility(View.GONE);

        // Takes the response the controller kept from the last request and replaces the adapter
        // with one built from it.
        String response = AppController.instance.getResponse();
        adapter = new CustomerAdapter(getActivity(), parseCustomers(response));
        listView.setAdapter(adapter);
    }

    public void reloadWithSearch() {
        refresh(1, Customer.current.customersSearchKey);
    }

    public void clearSearch() {
        // Resets and re-requests only when a search was active, which avoids a needless reload.
        if (!Customer.current.customersSearchKey.equals("")) {
            Customer.current.customersSearchKey = "";
            load(1);
        }
    }

    public void applySearch(String search_key) {
        refresh(1, search_key.trim());
    }
}
