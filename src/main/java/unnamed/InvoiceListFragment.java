/*
 * Shows a list of invoices fetched from a server, with an optional totals panel, and lets a long
 * press change an invoice's status or label. Each server call goes out through an ApiTask whose
 * reply arrives in onResponse, keyed by an action string that picks the handler. loadList,
 * updateStatus and updateLabel each have a sending half and a display half: a call with code 1 (or
 * serverUpdate 1) sends, and the reply re-enters the same method with 0 to apply the result. The
 * progress bar's visibility is the busy flag, so a new request is refused while it is visible.
 * Filters live on InvoiceDocument.sharedInstance so reloads reuse them.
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

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceListFragment extends BaseFragment implements ResponseHandler {
    public ListView listView;
    public InvoiceAdapter adapter;
    public ProgressBar progressBar;
    public RelativeLayout summaryLayout;
    public TextView netText;
    public TextView grossText;
    public TextView vatText;
    public ImageButton closeButton;

    /**
     * Id of the row last tapped or long-pressed, read from its text_id view; the dialog listener
     * sends the status or label change for this id.
     */
    public int selectedId = 0;
    // The row a status or label request was sent for; a tap while it is in flight changes only
    // selectedId.
    public int pendingId = 0;
    /**
     * These hold the status, normalized payment date and label sent with the last request; the
     * confirmation path writes them into the adapter for pendingId.
     */
    public int selectedStatus = 0;
    public String selectedPdate = null;
    public int selectedLabel = 0;

    /**
     * Static accessors used by the anonymous listeners below to reach this fragment's members.
     */
    public static ProgressBar getProgressBar(InvoiceListFragment fragment) {
        return fragment.progressBar;
    }

    public static void setLabel(InvoiceListFragment fragment, int id, int label, int serverUpdate) {
        fragment.updateLabel(id, label, serverUpdate);
    }

    public static void setStatus(InvoiceListFragment fragment, int id, int status, String pdate, int serverUpdate) {
        fragment.updateStatus(id, status, pdate, serverUpdate);
    }

    public static InvoiceAdapter getAdapter(InvoiceListFragment fragment) {
        return fragment.adapter;
    }

    public static RelativeLayout getSummaryLayout(InvoiceListFragment fragment) {
        return fragment.summaryLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fx11_02_invoices_std_, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_);
        // Hidden at start so isLoading reports idle until the first request is sent.
        progressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseRows("") fails to parse and returns an empty list, so the list starts empty until
        // the first reply arrives.
        adapter = new InvoiceAdapter(getActivity(), parseRows(""), false);
        listView = (ListView) getActivity().findViewById(R.id.list_invoices_std_);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textId = (TextView) view.findViewById(R.id.text_id);
                selectedId = AppController.defaultInstance.parseTextInt(textId);
                // Ids below 1 open nothing.
                if (selectedId >= 1) {
                    RecordController.defaultInstance.loadInvoice(selectedId, (HostActivity) getActivity(), getProgressBar(InvoiceListFragment.this));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textId = (TextView) view.findViewById(R.id.text_id);
                selectedId = AppController.defaultInstance.parseTextInt(textId);
                if (selectedId >= 1) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppController controller = AppController.defaultInstance;
                            // A statusTab of 1 or more sends the dialog's selected label;
                            // otherwise its status value and date are sent. Both pass serverUpdate
                            // 1 so the request goes out now.
                            if (controller.statusTab >= 1) {
                                setLabel(InvoiceListFragment.this, selectedId, controller.selectedLabelId, 1);
                            } else {
                                setStatus(InvoiceListFragment.this, selectedId, controller.statusValue, controller.statusDate, 1);
                            }
                        }
                    };
                    int paymentCount = getAdapter(InvoiceListFragment.this).getCostFlag(selectedId);
                    int paymentStatus = getAdapter(InvoiceListFragment.this).getPaymentStatus(selectedId);
                    String paymentDate = getAdapter(InvoiceListFragment.this).getPaymentDate(selectedId);
                    int labelId = getAdapter(InvoiceListFragment.this).getLabelId(selectedId);
                    // A cost flag of 1 or more opens the dialog on tab 2, otherwise tab 1; the
                    // row's current status, payment date and label are passed in too.
                    int tab = paymentCount >= 1 ? 2 : 1;
                    AppController.defaultInstance.showStatusDialog((HostActivity) getActivity(), listener, 0, tab, "012345", paymentStatus, paymentDate, labelId);
                }
                // Returning true consumes the long press so the item click does not fire as well.
                return true;
            }
        });
        summaryLayout = (RelativeLayout) getActivity().findViewById(R.id.summary_);
        // The totals panel stays hidden until a reply carries a summary count of 1 or more.
        summaryLayout.setVisibility(View.GONE);
        netText = (TextView) getActivity().findViewById(R.id.text_sum_vnetto_);
        grossText = (TextView) getActivity().findViewById(R.id.text_sum_vbrutto_);
        vatText = (TextView) getActivity().findViewById(R.id.text_sum_vvat_);
        closeButton = (ImageButton) getActivity().findViewById(R.id.btn_sum_close_);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSummaryLayout(InvoiceListFragment.this).setVisibility(View.GONE);
            }
        });
        // Sends the first list request using the search kept on InvoiceDocument.
        reload(1);
    }

    @Override
    public void onResponse(int requestCode, String action) {
        // Each reply re-enters the matching method in display mode: the list reply redraws the
        // rows, and status and label replies apply the values stored when the request was sent.
        if (action.equals("invoices.list")) {
            onListLoaded();
        } else if (action.equals("invoices.status")) {
            reloadStatus();
        } else if (action.equals("invoices.label")) {
            reloadLabel();
        }
    }

    @Override
    public void onMessage(int requestCode, String... data) {
        // Expects at least two strings; fewer would throw ArrayIndexOutOfBoundsException.
        AppController.defaultInstance.showServerMessage(requestCode, data[0], data[1]);
    }

    public void reload(int requestCode) {
        // Resends only the saved search text; requestList passes every other filter as unset.
        requestList(requestCode, InvoiceDocument.sharedInstance.filterSearch);
    }

    public void onListLoaded() {
        // Request code 0 takes the display branch of loadList, which reads the reply from
        // AppController.
        requestList(0, InvoiceDocument.sharedInstance.filterSearch);
    }

    public void requestList(int requestCode, String search) {
        // Empty strings, -1, 0.0 and false are the unset values loadList checks for, so only the
        // search can add a filter here.
        loadList(requestCode, "", "", "", "", "", -1, -1, search, 0.0d, 0.0d, 0.0d, 0.0d, -1, false, false, false);
    }

    /* With requestCode 1 sends the list request built from the filters; otherwise shows the received rows and summary. */
    public void loadList(int requestCode, String mdateFrom, String mdateTo, String sdateFrom, String sdateTo, String type2,
            int status, int label, String search, double netFrom, double netTo, double grossFrom, double grossTo,
            int ptid, boolean summary, boolean summaryIgnorePf, boolean summaryIgnoreS05) {
        if (requestCode == 1) {
            // Drops the request while one is in flight, leaving the current list and filters in
            // place.
            if (isLoading()) {
                return;
            }
            // The length checks below treat an empty result as an unset filter.
            String mdateFromText = StringUtil.instance.trimOrEmpty(mdateFrom);
            String mdateToText = StringUtil.instance.trimOrEmpty(mdateTo);
            String sdateFromText = StringUtil.instance.trimOrEmpty(sdateFrom);
            String sdateToText = StringUtil.instance.trimOrEmpty(sdateTo);
            String type2Text = StringUtil.instance.trimOrEmpty(type2);
            String searchText = StringUtil.instance.trimOrEmpty(search);
            progressBar.setVisibility(View.VISIBLE);
            // Keeps the search as typed so reload() can resend it; it is escaped where it is sent.
            InvoiceDocument.sharedInstance.filterSearch = searchText.trim();
            // Product and customer ids of 1 or more each add an include clause along with icase.
            String includeProduct = InvoiceDocument.sharedInstance.filterProductId >= 1
                    ? ", \"icase\":1, \"include_product\":" + Integer.toString(InvoiceDocument.sharedInstance.filterProductId) : "";
            String includeCustomer = InvoiceDocument.sharedInstance.filterCustomerId >= 1
                    ? ", \"icase\":1, \"include_customer\":" + Integer.toString(InvoiceDocument.sharedInstance.filterCustomerId) : "";
            String filter;
            // Each date range is sent as "from|to"; a missing end is filled with a fixed lowest or
            // highest date so the range stays open on that side, and with both ends empty no date
            // part is added.
            if (mdateFromText.length() >= 1 && mdateToText.length() >= 1) {
                filter = ", \"mdate\":\"" + mdateFromText + "|" + mdateToText + "\"";
            } else if (mdateFromText.length() < 1) {
                if (mdateToText.length() >= 1) {
                    filter = ", \"mdate\":\"0000-00-00|" + mdateToText + "\"";
                } else {
                    filter = "";
                }
            } else {
                filter = ", \"mdate\":\"" + mdateFromText + "|9999-12-31\"";
            }
            if (sdateFromText.length() >= 1 && sdateToText.length() >= 1) {
                filter = filter + ", \"sdate\":\"" + sdateFromText + "|" + sdateToText + "\"";
            } else if (sdateFromText.length() >= 1) {
                filter = filter + ", \"sdate\":\"" + sdateFromText + "|9999-99-99\"";
            } else if (sdateToText.length() >= 1) {
                filter = filter + ", \"sdate\":\"0000-00-00|" + sdateToText + "\"";
            }
            if (type2Text.length() >= 1) {
                filter = filter + ", \"type2\":\"" + type2Text + "\"";
            }
            if (searchText.length() >= 1) {
                filter = filter + ", \"icase\":1, \"search\":\"" + StringUtil.escapeJs(searchText) + "\"";
            }
            // Status 0 is a real filter value; only a negative status means unset. Label needs 1
            // or more.
            if (status >= 0) {
                filter = filter + ", \"status\":" + Integer.toString(status);
            }
            if (label >= 1) {
                filter = filter + ", \"label\":" + Integer.toString(label);
            }
            // A zero amount means unset, so a bound of exactly 0.0 cannot be sent. For example
            // netFrom 100.0 with netTo 0.0 gives "vnetto":"100.0|9.999999999999999E8".
            if (netFrom != 0.0 && netTo != 0.0) {
                filter = filter + ", \"vnetto\":\"" + Double.toString(netFrom) + "|" + Double.toString(netTo) + "\"";
            } else if (netFrom != 0.0) {
                filter = filter + ", \"vnetto\":\"" + Double.toString(netFrom) + "|" + Double.toString(9.999999999999999E08) + "\"";
            } else if (netTo != 0.0) {
                filter = filter + ", \"vnetto\":\"" + Double.toString(-9.999999999999999E08) + "|" + Double.toString(netTo) + "\"";
            }
            // Same open-range rule as the net amounts, applied to the gross field.
            if (grossFrom != 0.0 && grossTo != 0.0) {
                filter = filter + ", \"vbrutto\":\"" + Double.toString(grossFrom) + "|" + Double.toString(grossTo) + "\"";
            } else if (grossFrom != 0.0) {
                filter = filter + ", \"vbrutto\":\"" + Double.toString(grossFrom) + "|" + Double.toString(9.999999999999999E08) + "\"";
            } else if (grossTo != 0.0) {
                filter = filter + ", \"vbrutto\":\"" + Double.toString(-9.999999999999999E08) + "|" + Double.toString(grossTo) + "\"";
            }
            if (ptid >= 1) {
                filter = filter + ", \"ptid\":" + Integer.toString(ptid);
            }
            // Asks the server for totals; the display branch shows them when the reply's summary
            // count is 1 or more.
            if (summary) {
                filter = filter + ", \"summary\":1";
                // Hide the soft keyboard shortly after requesting the summary
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = InvoiceListFragment.this.getActivity();
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        View currentFocus = activity.getCurrentFocus();
                        // With no focused view, a fresh View's window token is passed instead.
                        inputManager.hideSoftInputFromWindow((currentFocus == null ? new View(activity) : currentFocus)
                                .getWindowToken(), 0);
                    }
                }, 100L);
            }
            if (summaryIgnorePf) {
                filter = filter + ", \"summary_ign_pf\":1";
            }
            if (summaryIgnoreS05) {
                filter = filter + ", \"summary_ign_s05\":1";
            }
            // The 1000-row limit is added only when no filter part was built; the product and
            // customer includes do not count, as they are kept apart from filter.
            String query = filter.length() <= 0 ? filter + ", \"limit\":1000" : filter;
            ApiTask task = new ApiTask();
            // The reply comes back to onResponse with "invoices.list".
            task.setCallback(this, "invoices.list");
            // The columns are listed in the order parseRows reads them as c1 to c13.
            task.execute(new String[]{"invoices",
                    "{\"action\":\"list\", \"buy\":0, \"def\":0, \"columns\":\"id,type2,title,nrdoc,mdate,c1name,c1taxid,vnetto,vbrutto,currency,status,pdate,label\""
                    + includeProduct + includeCustomer + query + ", \"sortby\":\"mdate desc, id desc\"}"});
        } else {
            double vat = 0.0;
            progressBar.setVisibility(View.GONE);
            String response = AppController.defaultInstance.getResponse();
            // A new adapter is built over the parsed rows, and the status and label handlers then
            // work on this current adapter.
            adapter = new InvoiceAdapter(getActivity(), parseRows(response), false);
            listView.setAdapter(adapter);
            double net = 0.0;
            double gross = 0.0;
            int summaryCount = 0;
            // Each total has its own try so a missing key leaves that total at 0 while the others
            // still load; a reply that is not JSON leaves all at 0 and hides the panel.
            try {
                JSONObject object = new JSONObject(response);
                try {
                    summaryCount = object.getInt("summary");
                } catch (Exception e) {
                }
                try {
                    net = object.getDouble("summary_net");
                } catch (Exception e) {
                }
                try {
                    gross = object.getDouble("summary_grs");
                } catch (Exception e) {
                }
                try {
                    vat = object.getDouble("summary_vat");
                } catch (Exception e) {
                }
            } catch (JSONException e) {
            }
            if (summaryCount >= 1) {
                netText.setText(StringUtil.instance.formatPrice(net));
                grossText.setText(StringUtil.instance.formatPrice(gross));
                vatText.setText(StringUtil.instance.formatPrice(vat));
                summaryLayout.setVisibility(View.VISIBLE);
            } else {
                summaryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends a list request with every filter stored on InvoiceDocument, including the summary
     * options.
     */
    public void applyFilters() {
        InvoiceDocument sharedInstance = InvoiceDocument.sharedInstance;
        loadList(1, sharedInstance.filterIssueDateFrom, sharedInstance.filterIssueDateTo, sharedInstance.filterSaleDateFrom, sharedInstance.filterSaleDateTo, sharedInstance.filterType, sharedInstance.filterStatus, sharedInstance.filterLabel, sharedInstance.filterSearch, sharedInstance.filterNetFrom, sharedInstance.filterNetTo, sharedInstance.filterGrossFrom, sharedInstance.filterGrossTo, sharedInstance.filterPayType, sharedInstance.filterSummary, sharedInstance.filterSummaryNoProforma, sharedInstance.filterSummaryNoStatus05);
    }

    public void clearSearch() {
        // Reloads only when a filter was set.
        if (InvoiceDocument.sharedInstance.hasFilter()) {
            InvoiceDocument.sharedInstance.clearFilter();
            reload(1);
        }
    }

    /**
     * Sends a search-only request; loadList stores the trimmed text as filterSearch for later
     * reloads.
     */
    public void applySearch(String query) {
        requestList(1, StringUtil.instance.trimOrEmpty(query));
    }

    /**
     * Called for a status reply; the zero arguments are ignored, as the display branch uses
     * pendingId and the stored status and date.
     */
    public final void reloadStatus() {
        updateStatus(0, 0, null, 0);
    }

    /* With serverUpdate >= 1 sends the status change; otherwise applies the confirmed change to the list. */
    public final void updateStatus(int id, int status, String pdate, int serverUpdate) {
        // Both permission checks must pass for sending and for applying; otherwise an error dialog
        // is shown and nothing changes.
        if (FeatureFlags.PermissionRules.isGranted("1,10,100") && FeatureFlags.PermissionRules.isGranted("1,10,109")) {
            if (serverUpdate >= 1) {
                if (isLoading()) {
                    return;
                }
                // Stored before sending because the reply carries no id or value; the display
                // branch reads them back.
                pendingId = id;
                selectedStatus = status;
                // The same normalized date is sent and later written into the row, so the list
                // shows what the server was given.
                selectedPdate = StringUtil.instance.normalizeDate(pdate);
                progressBar.setVisibility(View.VISIBLE);
                ApiTask task = new ApiTask();
                task.setCallback(this, "invoices.status");
                task.execute(new String[]{"invoices",
                        "{\"action\":\"status\",  \"id\":" + Integer.toString(id) + ", \"value\":" + Integer.toString(status)
                        + ", \"pdate\":\"" + selectedPdate.trim() + "\"}"});
            } else {
                // Sets a pending-request flag on AppController; the label path does not set it.
                AppController.defaultInstance.pendingRequest = 1;
                adapter.setItemStatus(pendingId, selectedStatus, selectedPdate);
                // notifyDataSetChanged makes the ListView redraw with the changed row.
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
    }

    /**
     * Called for a label reply; the zero arguments are ignored, as the display branch uses
     * pendingId and selectedLabel.
     */
    public final void reloadLabel() {
        updateLabel(0, 0, 0);
    }

    /* With serverUpdate >= 1 sends the label change; otherwise applies the confirmed change to the list. */
    public final void updateLabel(int id, int label, int serverUpdate) {
        if (FeatureFlags.PermissionRules.isGranted("1,10,100") && FeatureFlags.PermissionRules.isGranted("1,10,111")) {
            if (serverUpdate >= 1) {
                if (isLoading()) {
                    return;
                }
                pendingId = id;
                selectedLabel = label;
                progressBar.setVisibility(View.VISIBLE);
                ApiTask task = new ApiTask();
                task.setCallback(this, "invoices.label");
                task.execute(new String[]{"invoices",
                        "{\"action\":\"label\",  \"id\":" + Integer.toString(id) + ", \"value\":" + Integer.toString(label)
                        + "}"});
            } else {
                adapter.setItemLabel(pendingId, selectedLabel);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            AppController.defaultInstance.showError((HostActivity) getActivity(), getResources().getString(R.string.inf_no_permission));
        }
    }

    /**
     * Any exception, such as a progress bar not yet inflated, counts as not loading.
     */
    public final boolean isLoading() {
        try {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Parses the "rows" array of a reply into list rows; a response that is not JSON or has no
     * "rows" key returns an empty list.
     */
    public final ArrayList<InvoiceListRow> parseRows(String response) {
        int dataCount;
        ArrayList<InvoiceListRow> result = new ArrayList<>();
        result.clear();
        try {
            JSONArray rows = (JSONArray) new JSONObject(response).get("rows");
            int count = 0;
            dataCount = 0;
            while (dataCount < rows.length()) {
                int id;
                JSONObject rowObject = rows.getJSONObject(dataCount);
                int id2 = 0;
                // Each column has its own try so a missing or mistyped value keeps its default; a
                // missing id becomes 0, and that row is dropped below.
                try {
                    id = rowObject.getInt("c1");
                } catch (Exception e) {
                    id = id2;
                }
                String type2 = "";
                try {
                    type2 = rowObject.getString("c2");
                } catch (Exception e2) {
                }
                String title = "";
                try {
                    title = rowObject.getString("c3");
                } catch (Exception e3) {
                }
                String nrdoc = "";
                try {
                    nrdoc = rowObject.getString("c4");
                } catch (Exception e4) {
                }
                String mdate = "";
                try {
                    mdate = rowObject.getString("c5");
                } catch (Exception e5) {
                }
                String c1name = "";
                try {
                    c1name = rowObject.getString("c6");
                } catch (Exception e6) {
                }
                String c1taxid = "";
                try {
                    c1taxid = rowObject.getString("c7");
                } catch (Exception e7) {
                }
                Double vnetto = Double.valueOf(0.0d);
                try {
                    vnetto = Double.valueOf(rowObject.getDouble("c8"));
                } catch (Exception e8) {
                }
                Double vbrutto = Double.valueOf(0.0d);
                try {
                    vbrutto = Double.valueOf(rowObject.getDouble("c9"));
                } catch (Exception e9) {
                }
                String currency = "";
                try {
                    currency = rowObject.getString("c10");
                } catch (Exception e10) {
                }
                int status = 0;
                try {
                    status = rowObject.getInt("c11");
                } catch (Exception e11) {
                }
                // The payment date defaults to null, while the other text columns default to
                // empty.
                String pdate = null;
                try {
                    pdate = rowObject.getString("c12");
                } catch (Exception e12) {
                }
                int label = 0;
                try {
                    label = rowObject.getInt("c13");
                } catch (Exception e13) {
                }
                // Only rows with an id of 1 or more are kept. For example three rows with ids 5, 0
                // and 7 give two list rows.
                if (id >= 1) {
                    result.add(new InvoiceListRow(id, false, type2, title, nrdoc, mdate, c1name, c1taxid, "", vnetto.doubleValue(), vbrutto.doubleValue(), currency, status, pdate, label));
                    count++;
                }
                dataCount++;
            }
            // When rows parsed but none was kept, a single row with id -1 is added so the list is
            // not blank.
            if (count <= 0) {
                result.add(new InvoiceListRow(-1, false, "", "", "", "", "", "", "", 0.0d, 0.0d, "", 0, "", 0));
            }
        } catch (JSONException e14) {
        }
        return result;
    }
}
