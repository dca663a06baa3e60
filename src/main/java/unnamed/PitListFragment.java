/*
 * List screen for a bookkeeping API's "pit" records: it fetches rows through ApiTask, shows them
 * with OrderListAdapter, opens a detail screen on tap and sends a status change after a long press
 * and confirmation. Every request follows one cycle. A load method called with a positive argument
 * shows the progress bar and sends a request tagged for onResponse. The reply handler then calls
 * the same method with 0, which reads the reply from AppController, hides the bar and updates the
 * screen. The bar's visibility is the only busy flag, so a new request is skipped while one is
 * shown as running.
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

public class PitListFragment extends BaseFragment implements ResponseHandler {

    public ListView listView;
    /**
     * Replaced by a new adapter on each list reload, so the long-press lookups and the status
     * update act on the rows last shown.
     */
    public OrderListAdapter adapter;
    public ProgressBar progressBar;

    /**
     * Record id of the row last tapped or long-pressed, parsed from its text_id view. The confirm
     * handler reads it when the dialog is confirmed, not when the dialog opened.
     */
    public int selectedId = 0;
    /**
     * Status value and normalized date sent with the last status request; they are written into
     * the row when that request's reply arrives.
     */
    public int selectedValue = 0;
    public String selectedDate = null;
    // The id the status request in flight was sent for; a row tapped meanwhile changes selectedId.
    public int pendingId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) { //Events

        super.onCreate(savedInstanceState);

        /*
        *  Inicijalizacja listy
        * */
        // podstawowe dane
        adapter = new OrderListAdapter(getActivity(), parseRows(""));
        // The list is looked up in the activity, where BaseFragment has put this screen's view
        // before this body runs. Until the first reply arrives, the adapter holds an empty list.
        listView = (ListView) getActivity().findViewById(R.id.list_pit_);
        listView.setAdapter(adapter);
        /* zachowanie przy dotknięciu */
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView textId = (TextView)view.findViewById(R.id.text_id);
                // Ids below 1 are ignored because loadDetail treats its argument as a mode too,
                // and 0 would mean showing the cached reply rather than fetching a record.
                selectedId = AppController.instance.parseTextInt(textId);
                if (selectedId >= 1) {
                    loadDetail(selectedId);
                }
            }
        });
        /* zachowanie przy długim przyciśnieciu */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textId = (TextView)view.findViewById(R.id.text_id);
                // Set before the dialog opens, so the prefilled values below and the confirm
                // handler both use this row, unless another row is tapped before confirming.
                selectedId = AppController.instance.parseTextInt(textId);
                DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The new status and date are taken from AppController at the moment of
                        // confirming. A refresh of 1 makes applyStatus send the request.
                        applyStatus(selectedId, AppController.instance.statusValue,
                                AppController.instance.statusDate, 1);
                    }
                };
                int currentStatus = adapter.getStatusById(selectedId);
                String currentPayDate = adapter.getPayDateById(selectedId);
                // The dialog is prefilled with the row's current status and pay date, read from the
                // adapter by record id.
                AppController.instance.showStatusDialog((HostActivity) getActivity(), onConfirm, -1, 0,
                        "0234", currentStatus, currentPayDate, 0
                );
                // Returning true consumes the long press so the item click listener does not fire
                // as well.
                return true;
            }
        });

        // Starts the first server fetch, whose reply returns through onResponse under the tag
        // "pit.list".
        loadList( 1 );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //Events

        View rootView = inflater.inflate( R.layout.fx14_01_pit_, container, false);

        // Hidden until a request starts, since isLoading treats its visibility as the busy flag.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_);
        progressBar.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResponse(int requestCode, String responseCode) { //Events

        // Routing uses the tag given to ApiTask.setCallback, and replies with any other tag are
        // ignored. Each handler reads the reply text from AppController, not from these arguments.
        if (responseCode.equals("pit.list")) {
            showCachedList();
        }
        else
        if (responseCode.equals("pit.show")) {
            showCachedDetail();
        }
        else
        if (responseCode.equals("pit.status")) {
            refreshStatus();
        }
    }

    @Override
    public void onMessage(int requestCode, String... values) { //Events
        // Expects at least two values: the first two are passed with the request code to
        // AppController's message display.
        AppController.instance.showServerMessage(requestCode, values[0], values[1]);
    }


    ///**************************************************************
    ///
    /// Narzędzia Ajax
    ///
    // -------------------------------------------------------------

    /*
    *  sprawdzenie czy jest w toku pobieranie danych z serwera
    * */
    public final boolean isLoading () {

        try {

            // Any exception while reading the bar, such as when it has not been assigned yet,
            // counts as not loading.
            if (progressBar.getVisibility() == View.VISIBLE) return true;
        }
        catch (Exception ex) {
            ;
        }
        return false;
    }

    /*
    *  Konwersja danych pobranych z serwera do postaci obiektów listy
    * */
    public final ArrayList<OrderItem> parseRows(String responseStr) {

        ArrayList<OrderItem> list = new ArrayList<>();
        list.clear();

        try {

            // Input that is not a JSON object, or has no "rows" key, ends in the outer catch and
            // gives an empty list. If a later element is not an object, the rows already added are
            // kept.
            JSONObject json = new JSONObject(responseStr);
            JSONArray jsonArray = (JSONArray) json.get("rows");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject row = jsonArray.getJSONObject(i);

                // Each column is read on its own, so a missing or mistyped value resets only that
                // field. For {"c1":7,"c5":"x"}, c1 is 7, c5 falls back to 0, and every other field
                // keeps its 0 or "" start value.
                int c1 = 0;
                try {

                    c1 = row.getInt("c1");
                }
                catch (Exception ex) {
                    ;
                }
                int c2 = 0;
                try {

                    c2 = row.getInt("c2");
                }
                catch (Exception ex) {
                    ;
                }
                String c3 = "";
                try {

                    c3 = StringUtil.instance.trimOrEmpty(row.getString("c3"));
                }
                catch (Exception ex) {
                    ;
                }
                String c4 = "";
                try {

                    c4 = StringUtil.instance.trimOrEmpty(row.getString("c4"));
                }
                catch (Exception ex) {
                    ;
                }
                double c5 = 0;
                try {

                    c5 = row.getDouble("c5");
                }
                catch (Exception ex) {
                    ;
                }
                double c6 = 0;
                try {

                    c6 = row.getDouble("c6");
                }
                catch (Exception ex) {
                    ;
                }
                double c7 = 0;
                try {

                    c7 = row.getDouble("c7");
                }
                catch (Exception ex) {
                    ;
                }
                double c8 = 0;
                try {

                    c8 = row.getDouble("c8");
                }
                catch (Exception ex) {
                    ;
                }
                double c9 = 0;
                try {

                    c9 = row.getDouble("c9");
                }
                catch (Exception ex) {
                    ;
                }
                double c10 = 0;
                try {

                    c10 = row.getDouble("c10");
                }
                catch (Exception ex) {
                    ;
                }
                double c11 = 0;
                try {

                    c11 = row.getDouble("c11");
                }
                catch (Exception ex) {
                    ;
                }
                double c12 = 0;
                try {

                    c12 = row.getDouble("c12");
                }
                catch (Exception ex) {
                    ;
                }
                double c13 = 0;
                try {

                    c13 = row.getDouble("c13");
                }
                catch (Exception ex) {
                    ;
                }
                double c14 = 0;
                try {

                    c14 = row.getDouble("c14");
                }
                catch (Exception ex) {
                    ;
                }
                double c15 = 0;
                try {

                    c15 = row.getDouble("c15");
                }
                catch (Exception ex) {
                    ;
                }
                int c16 = 0;
                try {

                    c16 = row.getInt("c16");
                }
                catch (Exception ex) {
                    ;
                }
                String c17 = "";
                try {

                    c17 = StringUtil.instance.trimOrEmpty(row.getString("c17"));
                }
                catch (Exception ex) {
                    ;
                }

                // Keys c1 to c17 follow the order of the columns string sent by loadList, id first
                // and pdate last, so changing that string shifts what each key holds.
                OrderItem pitRow = new OrderItem(c1, c2, c3, c4,
                        c5, c6, c7, c8, c9, c10,
                        c11, c12, c13, c14, c15, c16, c17);
                list.add(pitRow);
            }
        }
        catch (JSONException ex) {
            ;
        }

        return list;
    }

    /*
    *  Przetworzenie danych jeszcze raz z cache'u i wyświetlenie
    *
    * */
    public void showCachedList() {

        // 0 selects the branch that rebuilds the list from the stored reply instead of sending a
        // request.
        loadList(0);
    }

    /*
    *  Pobranie danych do listy z cache'u lub z serwera i wyświetlenie

    * */
    public void loadList(int refresh) {

        // Only exactly 1 sends a request; any other value rebuilds the list from the stored reply.
        if (refresh == 1) {
            // A call made while a request is shown as running is dropped, not queued.
            if (isLoading()) return;

            progressBar.setVisibility(View.VISIBLE);
            ApiTask task = new ApiTask();
            task.setCallback(this, "pit.list");
            // Asks for the 17 columns, sorted by ym descending and limited to 24 rows.
            task.execute("bookkeeping",
                    "{ \"action\":\"list\", \"what\":\"pit\", \"refresh\":1, " +
                            "\"columns\":\"id,period,ym,yq,inc,inc2,cst,cst2,sum,sum2,zuss,zusz,adv,tax,topay,status,pdate\", " +
                            "\"sortby\":\"ym desc\", \"limit\":24" +
                            " }");
        }
        else {
            progressBar.setVisibility(View.GONE);

            // This branch runs from onResponse after a "pit.list" reply, reading that reply's text
            // from AppController.
            String responseStr = AppController.instance.getResponse();
            // A new adapter is built and attached, and the field now points to it for later
            // lookups and updates.
            adapter = new OrderListAdapter(getActivity(), parseRows(responseStr));
            listView.setAdapter(adapter);
        }
    }

    /*
    * Przetworzenie danych z cache'u lub z serawera i przejście do podglądu
    *
    * */
    public void showCachedDetail() {

        // 0 makes loadDetail parse the stored reply instead of fetching.
        loadDetail(0);
    }

    /*
    *  Pobranie danych do podglądu z cache'u lub z serwera i wyświetlenie
    *
    * */
    public void loadDetail(int refresh ) {

        // The argument is both mode and record id: 1 or more requests that record, and 0 parses
        // the stored reply. For example, loadDetail(42) sends "id":42.
        if (refresh >= 1) {
            if (isLoading()) return;

            progressBar.setVisibility(View.VISIBLE);

            ApiTask task = new ApiTask();
            task.setCallback(this, "pit.show");
            // Same columns as the list plus txname and txaccount, which come back as c18 and c19.
            task.execute("bookkeeping",
                    "{\"action\":\"list\",  \"what\":\"pit\", \"id\":" + Integer.toString(refresh) +
                            ", \"columns\":\"id,period,ym,yq,inc,inc2,cst,cst2,sum,sum2,zuss,zusz,adv,tax,topay,status,pdate,txname,txaccount\"}"
            );
        }
        else {
            // Hidden before parsing, so the bar clears even when the reply has no rows or fails to
            // parse.
            progressBar.setVisibility(View.GONE);

            String responseStr = AppController.instance.getResponse();

            try {

                // Text that is not a JSON object, or has no rows array, ends in the catch at the
                // bottom and nothing opens.
                JSONObject json = new JSONObject(responseStr);
                JSONArray jsonArray = json.getJSONArray("rows");

                // An empty rows array leaves the list screen in place without any message.
                if (jsonArray.length() < 1) {
                    return;
                }

                JSONObject row = jsonArray.getJSONObject(0);

                // Each field is filled on its own; one that is missing or mistyped keeps the value
                // PitDetail starts with.
                PitDetail info = new PitDetail();
                try {

                    info.id = row.getInt("c1");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.period = row.getInt("c2");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.ym = StringUtil.instance.trimOrEmpty(row.getString("c3"));
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.yq = StringUtil.instance.trimOrEmpty(row.getString("c4"));
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.inc = row.getDouble("c5");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.inc2 = row.getDouble("c6");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.cst = row.getDouble("c7");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.cst2 = row.getDouble("c8");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.sum = row.getDouble("c9");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.sum2 = row.getDouble("c10");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.zuss = row.getDouble("c11");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.zusz = row.getDouble("c12");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.adv = row.getDouble("c13");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.tax = row.getDouble("c14");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.topay = row.getDouble("c15");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.status = row.getInt("c16");
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.pdate = StringUtil.instance.trimOrEmpty(row.getString("c17"));
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.txname = StringUtil.instance.trimOrEmpty(row.getString("c18"));
                }
                catch (Exception ex) {
                    ;
                }
                try {

                    info.txaccount = StringUtil.instance.trimOrEmpty(row.getString("c19"));
                }
                catch (Exception ex) {
                    ;
                }
                // The detail screen opens only when ym is non-empty after trimming, so a row
                // without a period label does not navigate.
                if (StringUtil.instance.trimOrEmpty(info.ym).length() >= 1) {
                    AppController.instance.replaceFragment((HostActivity) getActivity(), new PitDetailFragment(info));
                }
            }
            catch (JSONException ex) {
                ;
            }
        }
    }

    /*
    *  Zastosowanie zmiany statusu na liście po odpowiedzi serwera
    *
    * */
    public final void refreshStatus () {

        // With refresh 0, applyStatus reads only the values stored when the request was sent, so
        // the other arguments here have no effect.
        applyStatus(0, 0, null, 0);
    }

    /*
*  Pobranie danych aktualizacji zapisu (albo wygenerowanie uaktualnienia danych zapisu)
*
* */
    public final void applyStatus(int id, int value, String date, int refresh) {

        // A refresh of 1 or more sends the change; 0 writes the stored change into the list after
        // the reply.
        if (refresh >= 1) {
            // The busy check comes before the fields are set, so a dropped call cannot overwrite
            // the id, value and date of the request still running.
            if (isLoading()) return;
            // Kept in fields for the reply branch, which gets no id, value or date of its own.
            pendingId = 0 + id;
            selectedValue = 0 + value;
            // The date is normalized once, and that same value is both sent and later written into
            // the row.
            selectedDate = StringUtil.instance.normalizeDate(date);

            progressBar.setVisibility(View.VISIBLE);

            ApiTask task = new ApiTask();
            task.setCallback(this, "pit.status");
            // With id 12 and value 3, the body reads {"action":"status", "what":"pit", "id":12,
            // "value":3, "pdate":…} with the normalized date.
            task.execute("bookkeeping",
                    "{\"action\":\"status\",  \"what\":\"pit\", \"id\":" + Integer.toString(id) +
                            ", \"value\":" + Integer.toString(value) +
                            ", \"pdate\":\"" + StringUtil.instance.trimOrEmpty(selectedDate) + "\"}"
            );
        }
        else {

            // The row is updated from the stored values, not from the reply text.
            // notifyDataSetChanged makes the list redraw it.
            adapter.updateItem(pendingId, selectedValue, selectedDate);
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
        }
    }



}
