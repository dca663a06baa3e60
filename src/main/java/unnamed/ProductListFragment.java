/*
 * Lists the account's products by asking the server's products script and rebuilding the adapter
 * from its JSON reply. refresh(1, key) stores the filter in Product.shared and sends the request;
 * the request's callback reaches onResponse, which calls refresh(0, …) to parse the stored reply.
 * The progress bar doubles as the busy flag: it is shown while a request is out and hidden when
 * the reply is shown. Because the filter lives in the static Product.shared, it outlives this
 * fragment and is reused as the search when the list opens again.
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

/**
 * The product list (the drawer's products entry), fetched from the server and searched through
 * the toolbar; a tapped row opens the product's view.
 */
public class ProductListFragment extends BaseFragment implements ResponseHandler {
    public ListView listView;
    public ProgressBar progressBar;
    public ProductListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // Parsing an empty string throws inside parseProducts and yields an empty list, so the
        // list starts blank, with no not-found row, until the first reply arrives.
        adapter = new ProductListAdapter(getActivity(), parseProducts(""));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "not found" row carries -1 and opens nothing.
                int id_product = AppController.instance.parseTextInt((TextView) view.findViewById(R.id.text_id));
                if (id_product >= 1) {
                    RecordController.defaultInstance.loadProduct(id_product, (HostActivity) getActivity(), progressBar);
                }
            }
        });

        // The list always starts by fetching with the filter kept from its last use.
        refresh(1, Product.shared.filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fx13_02_products_, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_products_);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_);
        progressBar.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResponse(int callID, String tag) {
        // Only replies tagged as the product list are shown; other tags are ignored.
        if (tag.equals("products.list")) {
            refresh(0, Product.shared.filter);
        }
    }

    @Override
    public void onMessage(int callID, String... params) {
        AppController.instance.showServerMessage(callID, params[0], params[1]);
    }

    /**
     * Rows without an id of 1 or more are dropped; an empty result gives one row with id -1, which
     * the adapter shows as "not found".
     */
    public final ArrayList<Product> parseProducts(String response) {
        ArrayList<Product> products = new ArrayList<Product>();
        try {
            // A reply that isn't a JSON object with a rows array throws here, and the catch
            // returns whatever was gathered so far, without the not-found row.
            JSONArray arr = new JSONObject(response).getJSONArray("rows");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = arr.getJSONObject(i);
                Product product = new Product();
                // The c1…c9 keys follow the order of the columns asked for in refresh: id, name,
                // desc, pnetto, pbrutto, currency, vatsm, unitsm, gtucode.
                product.id = row.optInt("c1");
                product.name = StringUtil.instance.trimOrEmpty(row.optString("c2"));
                product.description = StringUtil.instance.trimOrEmpty(row.optString("c3"));
                // A missing or non-numeric price reads as 0.
                product.netPrice = row.optDouble("c4", 0);
                product.grossPrice = row.optDouble("c5", 0);
                product.currency = StringUtil.instance.trimOrEmpty(row.optString("c6"));
                product.vatSymbol = StringUtil.instance.trimOrEmpty(row.optString("c7"));
                product.unitSymbol = StringUtil.instance.trimOrEmpty(row.optString("c8"));
                product.gtuCode = StringUtil.instance.trimOrEmpty(row.optString("c9"));
                if (product.id >= 1) {
                    products.add(product);
                }
            }
            if (products.size() <= 0) {
                Product none = new Product();
                none.id = -1;
                products.add(none);
            }
        } catch (JSONException e) {
        }
        return products;
    }

    public void refresh(int mode, String search_key) {
        // Mode 1 sends the request; any other mode shows the stored reply.
        if (mode == 1) {
            // While a request is out the bar is visible, so a second search is dropped rather than
            // queued.
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            Product.shared.filter = search_key.trim();
            String filter = "";
            if (search_key.length() >= 1) {
                // Only a non-empty key adds the case-insensitive search members; e.g. key "ab"
                // adds , "icase":1, "search":"ab" before the sort member.
                filter = ", \"icase\":1, \"search\":\"" + FormatUtils.StringUtil.escapeJs(Product.shared.filter) + "\"";
            }
            ApiTask task = new ApiTask();
            task.setCallback(this, "products.list");
            // Sorted by id descending, so the highest ids come first.
            task.execute("products", "{\"action\":\"list\", \"columns\":\"id,name,desc,pnetto,pbrutto,currency,vatsm,unitsm,gtucode\"" + filter + ", \"sortby\":\"id desc\"}");
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The reply is read from the controller's last stored response, not looked up by the
        // call's id.
        adapter = new ProductListAdapter(getActivity(), parseProducts(AppController.instance.getResponse()));
        listView.setAdapter(adapter);
    }

    public void clearSearch() {
        // Clearing when no filter is set sends nothing.
        if (!Product.shared.filter.equals("")) {
            refresh(1, "");
        }
    }

    public void applySearch(String search_key) {
        refresh(1, search_key.trim());
    }
}
