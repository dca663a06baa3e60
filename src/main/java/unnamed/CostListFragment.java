/*
 * Shows the list of cost documents and drives its server calls. List loads, status changes and
 * label changes each go out through ApiTask with a tag, come back in onResponse, and are applied
 * by calling the same method again in its reply mode (requestMode other than 1, or do_request 0).
 * The visible progress bar is the only busy flag, so one request runs at a time and a new one is
 * dropped while another is in flight. Filter values live on InvoiceDocument.sharedInstance, and
 * reply JSON is read from AppController rather than passed in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;
import unnamed.FeatureFlags.PermissionRules;

public class CostListFragment extends BaseFragment implements ResponseHandler {
    /**
     * Rebuilt on every list reply; the click handlers read row data from whichever adapter is
     * current.
     */
    public InvoiceAdapter adapter;
    public ListView listView;
    public ProgressBar progressBar;
    /**
     * The id of the last tapped row, parsed from its text_id view; the long-press dialog's confirm
     * button sends with it.
     */
    public int selectedId = 0;
    // The row a status or label request was sent for; a tap while it is in flight changes only
    // selectedId.
    public int pendingId = 0;
    /**
     * selectedStatus and paymentDate hold what the last status request sent, and are applied to
     * the adapter when its reply arrives.
     */
    public int selectedStatus = 0;
    public String paymentDate = null;
    /**
     * The label the last label request sent, applied to the adapter when its reply arrives.
     */
    public int selectedLabel = 0;
    /**
     * The totals panel: shown only when a list reply carries summary >= 1, and hidden again by the
     * close button.
     */
    public RelativeLayout summaryLayout;
    public ImageButton closeButton;
    public TextView sumNetText, sumGrossText, sumVatText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fx12_01_costs_std_, container, false);
        // Hidden at start so isBusy() reports idle until a request is sent.
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar_);
        progressBar.setVisibility(ProgressBar.GONE);
        return fragmentView;
    }
    
    /**
     * Response path for a status change: do_request 0 makes setInvoiceStatus apply the values
     * stored when the request went out, not these zeros.
     */
    public final void onStatusUpdated() {
        setInvoiceStatus(0, 0, null, 0);
    }
    
    /**
     * With do_request >= 1 this sends the change to the server. Otherwise it applies the stored
     * pendingId, selectedStatus and paymentDate to the list. Both paths need both permissions.
     */
    public final void setInvoiceStatus(int row_id, int status_value, String pay_date, int do_request) {
        // Check permissions
        if (!PermissionRules.instance.isAllowed("1,10,200") || !PermissionRules.instance.isAllowed("1,10,210")) {
            AppController.defaultInstance.showError(this.getHostActivity(), this.getResources().getString(R.string.inf_no_permission));
            return;
        }
        if (do_request >= 1) {
            // A visible progress bar marks a request in flight, so a second request is dropped
            // instead of queued.
            if (this.isBusy())
                return;
            // Stored before sending because the callback arrives with no row data and reads these
            // fields.
            this.pendingId = row_id + 0;
            this.selectedStatus = status_value + 0;
            // The normalized date is used by both the request and the later adapter update, so the
            // two agree.
            this.paymentDate = StringUtil.instance.normalizeDate(pay_date);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            ApiTask task = new ApiTask();
            task.setCallback(this, "invoices.status");
            // The body is built by string concatenation; for example row 42 with status 2 gives
            // {"action":"status",  "id":42, "value":2, "pdate":"…"} with the trimmed date in
            // pdate.
            task.execute(new String[] {
                    "invoices",
                    "{" + "\"action\":\"status\",  " + "\"id\":" + Integer.toString(row_id) + ", " + "\"value\":" + Integer.toString(status_value) + 
                    	", " + "\"pdate\":\"" + this.paymentDate.trim() + "\"" + "}"
            });
        }
        else {
            // Runs only after the server call, so the adapter reflects a confirmed change.
            AppController.defaultInstance.pendingRequest = 1;
            adapter.setItemStatus(this.pendingId, this.selectedStatus, this.paymentDate);
    	    adapter.notifyDataSetChanged();
            // Hiding the bar ends the busy state, so the next request can go out.
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Call superclass
        super.onActivityCreated(savedInstanceState);
        // Set adapter to list
        adapter = new InvoiceAdapter(this.getHostActivity(), parseInvoices(""), true );
        listView = (ListView) this.getHostActivity().findViewById(R.id.list_costs_std_);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                TextView textId = (TextView) view.findViewById(R.id.text_id);
                // The id comes from the row's text_id view, not from position, so it stays right
                // however the adapter orders its rows.
                CostListFragment.this.selectedId = AppController.defaultInstance.parseTextInt(textId);
                // Ids below 1 include the -1 placeholder row and unparseable ids, so they open
                // nothing.
                if( CostListFragment.this.selectedId >= 1 )
                	RecordController.defaultInstance.loadInvoice(CostListFragment.this.selectedId, CostListFragment.this.getHostActivity(), getProgressBar(CostListFragment.this) );                
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                TextView textId = (TextView) view.findViewById(R.id.text_id);
                CostListFragment.this.selectedId = AppController.defaultInstance.parseTextInt(textId);
                // Long press opens the status and label dialog only for real rows.
                if( CostListFragment.this.selectedId >= 1 ) {
                    DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's chosen tab, status, date and label are read from
                            // AppController when the button is pressed, not when the dialog is
                            // built.
                            AppController controller = AppController.defaultInstance;
                            // statusTab picks which dialog tab was confirmed: 1 or more sends a
                            // label change, otherwise a status change.
                            if( controller.statusTab >= 1 )
                                setLabelOnServer(CostListFragment.this, CostListFragment.this.selectedId, controller.selectedLabelId, 1);
                            else
                                setStatusOnServer(CostListFragment.this, CostListFragment.this.selectedId, controller.statusValue, controller.statusDate, 1);
                        }                                        
                	};
                    // The row's current flag, payment status, payment date and label preset the
                    // dialog; all are looked up by id in the current adapter.
                    int status = getAdapter(CostListFragment.this).getCostFlag(CostListFragment.this.selectedId);
                    int days = getAdapter(CostListFragment.this).getPaymentStatus(CostListFragment.this.selectedId);
                    String title = getAdapter(CostListFragment.this).getPaymentDate(CostListFragment.this.selectedId);
                    int labelId = getAdapter(CostListFragment.this).getLabelId(CostListFragment.this.selectedId);
                    // Invoices that already have a status open the dialog in mode 2.
                    int tabMode = status >= 1 ? 2 : 1;
                    AppController.defaultInstance.showStatusDialog(getHostActivity(), okButtonListener, 0, tabMode, "0345", days, title, labelId);
                }
                // Returning true consumes the long press, so the row's click handler doesn't also
                // open the document.
                return true;
            }
        });
        summaryLayout = (RelativeLayout) this.getHostActivity().findViewById(R.id.summary_);
        summaryLayout.setVisibility(RelativeLayout.GONE);
        sumNetText = (TextView) this.getHostActivity().findViewById(R.id.text_sum_vnetto_);
        sumGrossText = (TextView) this.getHostActivity().findViewById(R.id.text_sum_vbrutto_);
        sumVatText = (TextView) this.getHostActivity().findViewById(R.id.text_sum_vvat_);
        closeButton = (ImageButton) this.getHostActivity().findViewById(R.id.btn_sum_close_);
    	// Closing only hides the panel; the totals stay until the next reply rewrites them.
    	closeButton.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View view) { getSummaryLayout(CostListFragment.this).setVisibility(RelativeLayout.GONE); }
    	});
        // Must come after the views above are looked up, because the response path writes to
        // listView and the summary fields.
        reloadInvoices(1);
    }
    
    /**
     * Any exception, for example before progressBar is assigned, counts as idle.
     */
    public final boolean isBusy() {
        try {
            return (progressBar.getVisibility() == ProgressBar.VISIBLE);
        }
        catch (Exception ex){}
        return false;
    }

    /**
     * Missing or mistyped columns fall back to defaults, and rows with id below 1 are skipped. If
     * none remain, one row with id -1 is added so the list isn't blank. A malformed document
     * returns whatever was collected before the failure, with no placeholder.
     */
    public final ArrayList<InvoiceListRow> parseInvoices(String json) {
        // Each call builds a new list, so an earlier adapter keeps its own rows.
        ArrayList<InvoiceListRow> invoices = new ArrayList<InvoiceListRow>();
        invoices.clear();
        try {
            JSONObject jsObject = new JSONObject(json);
            JSONArray items = (JSONArray) jsObject.get("rows");
            int addCount = 0;
            for (int i=0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int id = 0;
                // Each column is read in its own try, so one bad value falls back only for that
                // field; getInt also accepts a number sent as text, so "12" reads as 12.
                try { id = item.getInt("c1"); }
                catch (Exception ex){;}
                String type = "";
                try { type = item.getString("c2"); }
                catch (Exception ex){;}
                String title = "";
                try { title = item.getString("c3"); }
                catch (Exception ex){;}
                String nrdoc = "";
                try { nrdoc = item.getString("c4"); }
                catch (Exception ex){;}
                String mdate = "";
                try { mdate = item.getString("c5"); }
                catch (Exception ex){;}
                String cname = "";
                try { cname = item.getString("c6"); }
                catch (Exception ex){;}
                String ctaxid = "";
                try { ctaxid = item.getString("c7"); }
                catch (Exception ex){;}
                String cdesc = "";
                try { cdesc = item.getString("c8"); }
                catch (Exception ex){;}
                Double vnetto = 0.0;
                try { vnetto = item.getDouble("c9"); }
                catch (Exception ex){;}
                Double vbrutto = 0.0;
                try { vbrutto = item.getDouble("c10"); }
                catch (Exception ex){;}
                String cur = "";
                try { cur = item.getString("c11"); }
                catch (Exception ex){;}
                int status = 0;
                try { status = item.getInt("c12"); }
                catch (Exception ex){;}
                // Unlike the other text columns, payDate falls back to null, so a row without c13
                // carries null.
                String payDate = null;
                try { payDate = item.getString("c13"); }
                catch (Exception ex){;}
                int label = 0;
                try { label = item.getInt("c14"); }
                catch (Exception ex){;}
                if (id >= 1) {
                	invoices.add(new InvoiceListRow(id, true, type, title, nrdoc, mdate, cname, ctaxid, cdesc, vnetto, vbrutto, cur, status, payDate, label));
                    addCount += 1;
                }
            }
            // For example, a rows array holding only rows with c1 0 adds nothing, so the single -1
            // placeholder row is added.
            if (addCount <= 0) {
                invoices.add(new InvoiceListRow(-1, true, "", "", "", "", "", "", "", 0.0, 0.0, "", 0, "", 0));
            }
        }
        catch (JSONException e) {;}
        return invoices;
    }
        
    /**
     * Response path for a label change; like onStatusUpdated, the zeros are ignored and the stored
     * pendingId and selectedLabel are applied.
     */
    public final void onLabelUpdated() {
        setInvoiceLabel(0, 0, 0);
    }
    
    /**
     * Works the same two ways as setInvoiceStatus, under its own pair of permissions: do_request
     * >= 1 stores pendingId and selectedLabel and sends a request tagged invoices.label, and any
     * other value applies the stored pair to the adapter and hides the bar.
     */
    public final void setInvoiceLabel(int row_id, int label_id, int do_request) {
        if (!PermissionRules.instance.isAllowed("1,10,100") || !PermissionRules.instance.isAllowed("1,10,111")) {
            AppController.defaultInstance.showError(this.getHostActivity(), this.getResources().getString(R.string.inf_no_permission));
            return;
        }
        if (do_request >= 1) {
            if (this.isBusy())
                return;
            this.pendingId = row_id + 0;
            this.selectedLabel = label_id + 0;
            progressBar.setVisibility(ProgressBar.VISIBLE);
            ApiTask task = new ApiTask();
            task.setCallback(this, "invoices.label");
            // For example row 42 with label 3 sends {"action":"label",  "id":42, "value":3}.
            task.execute(new String[] {
                    "invoices",
                    "{" + "\"action\":\"label\",  " + "\"id\":" + Integer.toString(row_id) + ", " + "\"value\":" + Integer.toString(label_id) + "}"
            });
        }
        else {
            adapter.setItemLabel(this.pendingId, this.selectedLabel);
    	    adapter.notifyDataSetChanged();
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }
        
    // Filter
    public void refreshInvoices(int requestMode, String remark) {
        // -1, zero amounts, empty strings and false flags all mean "no filter", so only the search
        // text and the request mode matter.
        loadInvoices(requestMode, "", "", "", "", "", -1, -1, remark, 0.0, 0.0, 0.0, 0.0, -1, false, false, false);
    }

    /**
     * requestMode 1 builds and sends a list request. Any other value handles the reply: it reads
     * the last response from AppController, rebuilds the adapter and shows or hides the totals.
     */
    public void loadInvoices(
		    int requestMode,
		    String issueDateFrom, String issueDateTo,
		    String saleDateFrom, String saleDateTo,
		    String typeFilter, int statusFilter,
		    int labelFilter, String searchFilter,
		    double netMin, double netMax, double grossMin, double grossMax,
		    int payTypeId, boolean withSummary, boolean summaryIgnorePf, boolean summaryIgnoreS05) {
	    if (requestMode != 1) {
	        // The bar is hidden first, so the busy state ends even when the reply can't be parsed.
	        progressBar.setVisibility(ProgressBar.GONE);
	        // The same reply text feeds both the row list and the totals below.
	        String json = AppController.defaultInstance.getResponse();
	        adapter = new InvoiceAdapter(this.getHostActivity(), parseInvoices(json), true);
	        // The new adapter replaces the old one, so later clicks and the long-press dialog read
	        // the new rows.
	        listView.setAdapter(adapter);
	        double totalNet = 0.0, totalGross = 0.0, totalVat = 0.0;
	        totalVat = 0.0;
	        int summaryFlag = 0;
	        // A reply that isn't a JSON object leaves every total at 0 and summaryFlag at 0, which
	        // hides the panel.
	        try {
	            JSONObject jsObject = new JSONObject(json);
	            summaryFlag = 0;
	            try { summaryFlag = jsObject.getInt("summary"); }
	            catch (Exception ex){;}
	            totalNet = 0.0;
	            try { totalNet = jsObject.getDouble("summary_net"); }
	            catch (Exception ex){;}
	            totalGross = 0.0;
	            try { totalGross = jsObject.getDouble("summary_grs"); }
	            catch (Exception ex){;}
	            totalVat = 0.0;
	            try { totalVat = jsObject.getDouble("summary_vat"); }
	            catch (Exception ex){;}
	        }
	        catch (JSONException e){;}
	        // Totals are shown only when the reply carries summary >= 1; keys missing from the
	        // reply show as 0.
	        if (summaryFlag >= 1) {
	            sumNetText.setText(StringUtil.instance.formatPrice(totalNet));
	            sumGrossText.setText(StringUtil.instance.formatPrice(totalGross));
	            sumVatText.setText(StringUtil.instance.formatPrice(totalVat));
	            summaryLayout.setVisibility(RelativeLayout.VISIBLE);
	        }
	        else
	            summaryLayout.setVisibility(RelativeLayout.GONE);	        
	        return;
	    }
	    // A list request made while another request is out is dropped, not queued, and its search
	    // text isn't stored on the shared filter either.
	    if (this.isBusy()) return;
	    // The dates, type and search text go through trimOrEmpty, and each is added below only
	    // when its length is at least 1.
	    String issueFrom = StringUtil.instance.trimOrEmpty(issueDateFrom);
	    String issueTo = StringUtil.instance.trimOrEmpty(issueDateTo);
	    String saleFrom = StringUtil.instance.trimOrEmpty(saleDateFrom);
	    String saleTo = StringUtil.instance.trimOrEmpty(saleDateTo);
	    String typeText = StringUtil.instance.trimOrEmpty(typeFilter);
	    String remarkValue = StringUtil.instance.trimOrEmpty(searchFilter);
	    progressBar.setVisibility(ProgressBar.VISIBLE);
	    // The remark is kept as typed on the shared filter object, so later reloads search with it
	    // again; it is escaped where it is sent.
	    InvoiceDocument.sharedInstance.filterSearch = remarkValue.trim();
	    String statusBCode = InvoiceDocument.sharedInstance.filterProductId >= 1 ? Integer.toString(InvoiceDocument.sharedInstance.filterProductId) : "";
	    String statusACode = InvoiceDocument.sharedInstance.filterCustomerId >= 1 ? Integer.toString(InvoiceDocument.sharedInstance.filterCustomerId) : "";

	    // extra collects optional keys, each beginning with a comma, so they slot in between the
	    // fixed columns key and sortby.
	    String extra = "";
	    // Ranges go out as "from|to", with a fixed bound filling a missing side, for example
	    // issueFrom 2020-01-01 alone gives "2020-01-01|9999-12-31".
	    if( issueFrom.length() >= 1 && issueTo.length() >= 1 )
	        extra += ", \"mdate\":\"" + issueFrom + "|" + issueTo + "\"";
	    else if( issueFrom.length() >= 1 )
	    	extra += ", \"mdate\":\"" + issueFrom + "|9999-12-31\"";
	    else if( issueTo.length() >= 1 )
	    	extra += ", \"mdate\":\"0000-00-00|" + issueTo + "\"";
	    // Sale dates follow the same from|to rule with their own fixed bounds for the missing
	    // side.
	    if( saleFrom.length() >= 1 && saleTo.length() >= 1 )
	        extra += ", \"sdate\":\"" + saleFrom + "|" + saleTo + "\"";
	    else if( saleFrom.length() >= 1 )
	    	extra += ", \"sdate\":\"" + saleFrom + "|9999-99-99\"";
	    else if( saleTo.length() >= 1 )
	    	extra += ", \"sdate\":\"0000-00-00|" + saleTo + "\"";
	    if( typeText.length() >= 1 )
	    	extra += ", \"type2\":\"" + typeText + "\"";
	    // icase 1 is sent only together with a search, and the text is escaped with escapeJs.
	    if( remarkValue.length() >= 1 )
	        extra += ", \"icase\":1, \"search\":\"" + StringUtil.escapeJs(remarkValue) + "\"";
	    // statusFilter is sent as "status" and labelFilter as "label"; -1 leaves either out, and 0 is
	    // still sent.
	    if( statusFilter >= 0 )
	    	extra += ", \"status\":" + Integer.toString(statusFilter);
	    if( labelFilter >= 0 )
	    	extra += ", \"label\":" + Integer.toString(labelFilter);
	    // 0 means an unset bound, so a real limit of 0 cannot be sent. Example: netMin 100, netMax
	    // 250 gives "vnetto":"100.0|250.0".
	    if( netMin != 0 && netMax != 0 )
	    	extra += ", \"vnetto\":\"" + Double.toString(netMin) + "|" + Double.toString(netMax) + "\"";
	    else if( netMin != 0 )
	    	extra += ", \"vnetto\":\"" + Double.toString(netMin) + "|" + Double.toString(9.999999999999999E08) + "\"";
	    else if( netMax != 0 )
	    	extra += ", \"vnetto\":\"" + Double.toString(-9.999999999999999E08) + "|" + Double.toString(netMax) + "\"";
	    // Gross ranges follow the same rule and fixed bounds as net ones.
	    if( grossMin != 0 && grossMax != 0 )
	    	extra += ", \"vbrutto\":\"" + Double.toString(grossMin) + "|" + Double.toString(grossMax) + "\"";
	    else if( grossMin != 0 )
	    	extra += ", \"vbrutto\":\"" + Double.toString(grossMin) + "|" + Double.toString(9.999999999999999E08) + "\"";
	    else if( grossMax != 0 )
	    	extra += ", \"vbrutto\":\"" + Double.toString(-9.999999999999999E08) + "|" + Double.toString(grossMax) + "\"";
	    // Only a positive payment type id is sent; -1 and 0 both leave it out.
	    if( payTypeId >= 1 )
	    	extra += ", \"ptid\":" + Integer.toString(payTypeId);
	    if( withSummary )
	    {
	    	extra += ", \"summary\":1";
			// Hides the keyboard 100 ms later. A fallback view is used when nothing has focus, so
			// currentFocus is never null at the call.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
                    Activity mainActivity = CostListFragment.this.getHostActivity();
        	        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	        View currentFocus = mainActivity.getCurrentFocus();
        	        if (currentFocus == null) {
        	            currentFocus = new View(mainActivity);
        	        }
        	        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		        }
		    }, 100);
	    }
	    // These two flags are added whether or not withSummary is set.
	    if( summaryIgnorePf )
	    	extra += ", \"summary_ign_pf\":1";
	    if( summaryIgnoreS05 )
	    	extra += ", \"summary_ign_s05\":1";
	    // The 1000-row limit applies only when no filter was added.
	    if( extra.length() <= 0 )
	    	extra += ", \"limit\":1000";
	    // Example: reloadInvoices with no stored search leaves extra empty, so the request carries
	    // only action, buy, def, columns, limit 1000 and sortby.
	    ApiTask task = new ApiTask();
	    task.setCallback(this, "invoices.list");
	    // The reply is tagged invoices.list, which onResponse routes to onListLoaded and from
	    // there back into this method with requestMode 0.
	    task.execute(new String[] {
	            "invoices",
	            "{" + "\"action\":\"list\", \"buy\":1, \"def\":0, " +
	                  "\"columns\":\"id,type2,title,nrdoc,mdate,c1name,c1taxid,cdesc,vnetto,vbrutto,currency,status,pdate,label\"" +
	                  extra + ", " +
	                  "\"sortby\":\"mdate desc\"" +
	            "}"
	    });	    
    }
    
    // Refresh
    public void reloadInvoices(int requestMode) {
        // Keeps only the stored search text and drops every other filter, unlike
        // refreshWithFilters.
        refreshInvoices(requestMode, InvoiceDocument.sharedInstance.filterSearch);
    }

    /**
     * Arguments are positional; the shared fields must stay in loadInvoices' parameter order.
     */
    public void refreshWithFilters() {
    	InvoiceDocument shared = InvoiceDocument.sharedInstance;
        loadInvoices(1, shared.filterIssueDateFrom, shared.filterIssueDateTo, shared.filterSaleDateFrom, shared.filterSaleDateTo, shared.filterType, shared.filterStatus, shared.filterLabel, shared.filterSearch, 
        		shared.filterNetFrom, shared.filterNetTo, shared.filterGrossFrom, shared.filterGrossTo, shared.filterPayType, shared.filterSummary, shared.filterSummaryNoProforma, shared.filterSummaryNoStatus05); 
    }

    // Response callback
    @Override
    public void onResponse(int responseCode, String responseTag) {
        // Compared against the tags given to setCallback, so each tag must match its request
        // exactly.
        if (responseTag.equals("invoices.list"))
            onListLoaded();
        else if (responseTag.equals("invoices.status"))
            onStatusUpdated();
        else if (responseTag.equals("invoices.label"))
            onLabelUpdated();
    }

    // Message handler
    @Override
    public void onMessage(int code, String... values) {
        // Needs at least two values, otherwise indexing throws.
        AppController.defaultInstance.showServerMessage(code, values[0], values[1]);
    }

    public void clearSearch() {
        // Reloads only if some filter was set, avoiding a needless request.
        if (InvoiceDocument.sharedInstance.hasFilter()) {
        	// The reload that follows reads filterSearch after clearFilter, so it searches with
        	// whatever clearFilter leaves there.
        	InvoiceDocument.sharedInstance.clearFilter();
            this.reloadInvoices(1);
        }
    }

    public void applySearch(String search) {
        // The search is stored as the shared filterSearch only once loadInvoices actually sends,
        // so a search dropped while busy isn't kept.
        this.refreshInvoices(1, StringUtil.instance.trimOrEmpty(search));
    }

    /**
     * Passing 0 sends loadInvoices down its reply-handling path instead of issuing another
     * request.
     */
    public void onListLoaded() {
        this.refreshInvoices(0, InvoiceDocument.sharedInstance.filterSearch);
    }
    
    /**
     * Static accessors let the anonymous listeners reach fragment state.
     */
    public static ProgressBar getProgressBar(CostListFragment instance) { return instance.progressBar; }
    /**
     * The dialog's listener calls these with doRequest 1, so they always send a request; the reply
     * applies the stored values.
     */
    public static void setLabelOnServer(CostListFragment instance, int rowId, int value, int doRequest) {
    	instance.setInvoiceLabel(rowId, value, doRequest);
    }
    public static void setStatusOnServer(CostListFragment instance, int rowId, int value, String date, int doRequest) {
    	instance.setInvoiceStatus(rowId, value, date, doRequest);
    }
    /**
     * Returns the adapter current at the time of the call; it is replaced after each list reply.
     */
    public static InvoiceAdapter getAdapter(CostListFragment instance) { return instance.adapter; }
    public static RelativeLayout getSummaryLayout(CostListFragment instance) { return instance.summaryLayout; }
}
