/*
 * Shows a list of VAT periods fetched from the "bookkeeping" endpoint and drives detail and status
 * requests from it. loadData, loadDetail and updateStatus each have two modes chosen by an int
 * argument. A value of at least 1 shows the progress bar and sends a JSON request through ApiTask
 * with this fragment as listener. Any other value hides the bar and applies the reply that
 * AppController holds. onResponse maps the tag given to setListener back to the matching reply
 * call. The visible progress bar doubles as a busy flag, so a new request is dropped while one is
 * running.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VatListFragment extends BaseFragment implements ResponseHandler {
    public ListView  listView = null;
    public TaxItemAdapter adapter = null;
    /**
     * Its visibility is the busy flag read by isLoading; it is assigned in onCreateView.
     */
    public ProgressBar progressBar = null;
    /**
     * pendingId, selectedValue and selectedDate hold the last status request. The reply branch of
     * updateStatus applies them to the adapter instead of reading the server reply. A row click
     * overwrites only selectedId.
     */
    public int selectedId = 0;
    public int selectedValue = 0;
    public String selectedDate = null;
    public int pendingId = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Parsing an empty string throws JSONException inside parseRows, so the adapter starts
        // with an empty list until the first reply arrives.
        ArrayList<VatItem> itemList = parseRows("");
        adapter = new TaxItemAdapter(getActivity(),itemList);
        // Looked up through the activity rather than the inflated view; this works because
        // onActivityCreated runs after onCreateView has attached the layout.
        listView = (ListView) getActivity().findViewById(R.id.list_vat_);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView textId = (TextView) view.findViewById(R.id.text_id);
                    // The id comes from the row's text_id view, not from position or the list id,
                    // and ids below 1 send no detail request.
                    selectedId = AppController.defaultInstance.parseTextInt(textId);
                    if (selectedId>=1)loadDetail(selectedId);
                }
            }
        );
        listView.setOnItemLongClickListener(
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView textId = (TextView) view.findViewById(R.id.text_id);
                    // The dialog callback reads the selectedId field when the user picks, not this
                    // local value, so it acts on whichever row was last clicked or long-pressed.
                    selectedId = AppController.defaultInstance.parseTextInt(textId);
                    DialogInterface.OnClickListener onItemSelect = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            AppController app = AppController.defaultInstance; 
                            // The new status and date are read from AppController's statusValue
                            // and statusDate fields; the trailing 1 selects the send mode.
                            updateStatus(selectedId,app.statusValue,app.statusDate,1);
                        }
                    };
                    // The dialog is seeded with the row's current status and date, looked up by id
                    // in the adapter.
                    int sVal = adapter.getStatusById(selectedId);
                    String sDate = adapter.getDateById(selectedId);
                    HostActivity activity = (HostActivity) getActivity();
                    AppController.defaultInstance.showStatusDialog(activity,onItemSelect,-1,0,"0234",sVal,sDate,0);
                    // Returning true consumes the long press, so onItemClick does not also fire
                    // for it.
                    return true;
                }
            }
        );
        // Sends the list request at once; rows appear only when onResponse receives "vat.list".
        loadData(1);
    } 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fx14_02_vat_, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_);
        // Hidden at start, so isLoading reports false until the first request is sent.
        progressBar.setVisibility(View.GONE);
         
        return view;
    }

    @Override
    public void onResponse(int requestId, String actionType) {
        // Each string here must match the tag passed to setListener when sending; an unmatched tag
        // is ignored and the progress bar stays visible.
        if (actionType.equals("vat.list")) {
            loadList();
        } 
        else if (actionType.equals("vat.show")) {
            refreshDetail();
        }
        else if (actionType.equals("vat.status")) {
            sendStatus();
        }
    }
      
    @Override
    public void onMessage(int requestId, String... message) {
        // Only the first two strings are forwarded; fewer than two throws
        // ArrayIndexOutOfBoundsException.
        AppController.defaultInstance.showServerMessage(requestId,message[0],message[1]);
    }

    public final boolean isLoading(){
        boolean result = false;
        // The catch turns a null progressBar into an idle result instead of an exception.
        try {
            if (progressBar.getVisibility() == View.VISIBLE) result = true;
        } catch (Exception ignored){}
        return result;
    }

    public final ArrayList<VatItem> parseRows(String response) {
        ArrayList<VatItem> list = new ArrayList<VatItem>();
        list.clear();

        try {
            // A missing rows key, or text that is not JSON, ends in the JSONException catch, which
            // returns whatever rows were added before the failure.
            JSONObject json = new JSONObject(response);
            JSONArray arr = (JSONArray)json.get("rows");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // Keys c1 to c17 follow the order of the columns list sent in loadData. Each value
                // is read in its own try, so a missing one falls back to 0, 0.0 or "" without
                // dropping the row.
                int         c_id = 0;
                try {
                    c_id = obj.getInt("c1");
                }
                catch (Exception nf){}
                int         c_period = 0;
                try {
                    c_period = obj.getInt("c2");
                }
                catch (Exception nf){}
                String      c_ym = "";
                try {
                    c_ym = StringUtil.instance.trimOrEmpty(obj.getString("c3"));
                }
                catch (Exception nf){}
                String      c_yq = "";
                try {
                    c_yq = StringUtil.instance.trimOrEmpty(obj.getString("c4"));
                }
                catch (Exception nf){}
                double      c_s_pl = 0.0;
                try {
                    c_s_pl = obj.getDouble("c5");
                }
                catch (Exception nf){}
                double      c_s_so = 0.0;
                try {
                    c_s_so = obj.getDouble("c6");
                }
                catch (Exception nf){}
                double      c_s_ue = 0.0;
                try {
                    c_s_ue = obj.getDouble("c7");
                }
                catch (Exception nf){}
                double      c_s_ex = 0.0;
                try {
                    c_s_ex = obj.getDouble("c8");
                }
                catch (Exception nf){}
                double      c_c_st = 0.0;
                try {
                    c_c_st = obj.getDouble("c9");
                }
                catch (Exception nf){}
                double      c_c_ot = 0.0;
                try {
                    c_c_ot = obj.getDouble("c10");
                }
                catch (Exception nf){}
                double      c_sum_s = 0.0;
                try {
                    c_sum_s = obj.getDouble("c11");
                }
                catch (Exception nf){}
                double      c_sum_c = 0.0;
                try {
                    c_sum_c = obj.getDouble("c12");
                }
                catch (Exception nf){}
                double      c_to_pay = 0.0;
                try {
                    c_to_pay = obj.getDouble("c13");
                }
                catch (Exception nf){}
                double      c_ex_pay = 0.0;
                try {
                    c_ex_pay = obj.getDouble("c14");
                }
                catch (Exception nf){}
                double      c_to_ret = 0.0;
                try {
                    c_to_ret = obj.getDouble("c15");
                }
                catch (Exception nf){}
                int         c_status = 0;
                try {
                    c_status = obj.getInt("c16");
                }
                catch (Exception nf){}
                // Unlike the other strings, the date starts as null, so a row without c17 keeps a
                // null date.
                String      c_pdate = null;
                try {
                    c_pdate = StringUtil.instance.trimOrEmpty(obj.getString("c17"));
                }
                catch (Exception nf){}
                VatItem item = new VatItem(c_id,c_period,c_ym,c_yq,c_s_pl,c_s_so,c_s_ue,c_s_ex,c_c_st,c_c_ot,c_sum_s,c_sum_c,c_to_pay,c_ex_pay,c_to_ret,c_status,c_pdate); 

                list.add(item);
            }    
        }
        catch (JSONException e) {
                               
        } 
        return list;
    }

    public void loadList() {
        loadData(0);
    }

    public void loadData(int response) {
        // Example: loadData(1) posts a request for at most 24 rows sorted by ym descending; its
        // reply reaches loadList, which calls this with 0 to fill the list.
        if (response == 1){
            if (isLoading()) return;
            progressBar.setVisibility(View.VISIBLE);
            ApiTask loadTask = new ApiTask();
            loadTask.setListener(this,"vat.list");
            String requestJson = "{ \"action\":\"list\", \"what\":\"vat\""+
                           ", \"refresh\":1, "+
                           "\"columns\":\"id,period,ym,yq,s_pl,s_so,s_ue,s_ex,c_st,c_ot,sum_s,sum_c,to_pay,ex_pay,to_ret,status,pdate\", "+
                           "\"sortby\":\"ym desc\", \"limit\":24 }";
            loadTask.execute("bookkeeping", requestJson);
        }
        else {
           progressBar.setVisibility(View.GONE);
           
           // The reply is read from AppController, not passed in, so this relies on it still
           // holding the list response when loadList runs.
           String responseText = AppController.defaultInstance.getResponse();
           // A fresh adapter replaces the old one, so any status applied locally by updateStatus
           // is replaced by the server's values.
           adapter = new TaxItemAdapter(getActivity(),parseRows(responseText));
           listView.setAdapter(adapter); 
        }
    }

    public void refreshDetail() {
        loadDetail(0);
    }
        
    public void loadDetail(int itemId) {
        // Ids below 1 fall to the reply branch, so an item id of 0 cannot be requested.
        if (itemId >= 1){
            if (isLoading()) return;
            progressBar.setVisibility(View.VISIBLE);
            ApiTask loadTask = new ApiTask();
            loadTask.setListener(this,"vat.show");

            // Asks for two more columns than the list, which are read back as c18 and c19.
            String requestJson = "{\"action\":\"list\", "+
                            " \"what\":\"vat\", \"id\":" + Integer.toString(itemId)+
                           ", \"columns\":\"id,period,ym,yq,s_pl,s_so,s_ue,s_ex,c_st,c_ot,sum_s,sum_c,to_pay,ex_pay,to_ret,status,pdate,txname,txaccount\"}";
            loadTask.execute("bookkeeping", requestJson);
        }
        else {
           progressBar.setVisibility(View.GONE);
           
           String responseText = AppController.defaultInstance.getResponse();
           JSONArray arrayRows;
           JSONObject json = null;
           VatRecord record = null;
           try {
               json = new JSONObject(responseText);  
               arrayRows = json.getJSONArray("rows");
               // With no rows, nothing changes on screen; the bar was already hidden above.
               if (arrayRows.length()<1) return;

               // Only the first row is used, even if the reply holds more.
               json = arrayRows.getJSONObject(0);
               record = new VatRecord();
                try {
                    record.id = json.getInt("c1");
                }
                catch (Exception nf){}
                try {
                    record.period = json.getInt("c2");
                }
                catch (Exception nf){}
                try {
                    record.ym = StringUtil.instance.trimOrEmpty(json.getString("c3"));
                }
                catch (Exception nf){}
                try {
                    record.yq = StringUtil.instance.trimOrEmpty(json.getString("c4"));
                }
                catch (Exception nf){}
                try {
                    record.sPl = json.getDouble("c5");
                }
                catch (Exception nf){}
                try {
                    record.sSo = json.getDouble("c6");
                }
                catch (Exception nf){}
                try {
                    record.sUe = json.getDouble("c7");
                }
                catch (Exception nf){}
                try {
                    record.sEx = json.getDouble("c8");
                }
                catch (Exception nf){}
                try {
                    record.cSt = json.getDouble("c9");
                }
                catch (Exception nf){}
                try {
                    record.cOt = json.getDouble("c10");
                }
                catch (Exception nf){}
                try {
                    record.sumS = json.getDouble("c11");
                }
                catch (Exception nf){}
                try {
                    record.sumC = json.getDouble("c12");
                }
                catch (Exception nf){}
                try {
                    record.toPay = json.getDouble("c13");
                }
                catch (Exception nf){}
                try {
                    record.exPay = json.getDouble("c14");
                }
                catch (Exception nf){}
                try {
                    record.toRet = json.getDouble("c15");
                }
                catch (Exception nf){}
                try {
                    record.status = json.getInt("c16");
                }
                catch (Exception nf){}
                try {
                    record.pdate = StringUtil.instance.trimOrEmpty(json.getString("c17"));
                }
                catch (Exception nf){}
                try {
                    record.txName = StringUtil.instance.trimOrEmpty(json.getString("c18"));
                }
                catch (Exception nf){}
                try {
                    record.txAccount = StringUtil.instance.trimOrEmpty(json.getString("c19"));
                }
                catch (Exception nf){}

               // The detail screen opens only when ym is non-blank, so a reply without c3 is
               // dropped without notice.
               if (StringUtil.instance.trimOrEmpty(record.ym).length() >=1)
               AppController.defaultInstance.replaceFragment((HostActivity) getActivity(), new VatDetailFragment(record));
           }
           catch (JSONException ignored) {
                               
           } 
        
        }
    }
        
    public final void sendStatus() {
        updateStatus(0,0,null,0);
    }

    public final void updateStatus(int itemId, int value, String sDate, int response) {
        if (response >= 1){
            if (isLoading()) return;
            pendingId = itemId;
            selectedValue = value;
            // The normalized date is both sent and stored, so the reply branch gives the adapter
            // the same form the server received.
            selectedDate = StringUtil.instance.normalizeDate(sDate);
            progressBar.setVisibility(View.VISIBLE);
            ApiTask loadTask = new ApiTask();
            loadTask.setListener(this,"vat.status");
            String requestJson = "{\"action\":\"status\", "+
                            " \"what\":\"vat\", \"id\":" + Integer.toString(itemId)+
                            ", \"value\":" + Integer.toString(value)+
                            ", \"pdate\":\"" + StringUtil.instance.trimOrEmpty(selectedDate) +"\"}";
            loadTask.execute("bookkeeping", requestJson);
        }
        else {
            // Uses the values stored when sending; updateItem changes the item in place and does
            // nothing for a pendingId below 1.
            adapter.updateItem(pendingId,selectedValue,selectedDate);
            // Needed because updateItem changes the item without telling the ListView; without it
            // the row keeps showing its old status.
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }
        
 }
