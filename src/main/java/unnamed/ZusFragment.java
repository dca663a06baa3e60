/*
 * Shows a list of Zus rows fetched from a bookkeeping endpoint and lets the user open a row's
 * detail or change its status. Each action runs in two halves: a call with a start flag sends an
 * ApiTask request tagged with a string, and onResponse maps that tag back to the same method with
 * the flag off, which then parses the shared response held by AppController. The progress bar's
 * visibility doubles as a busy flag, so a new request is refused while another is in flight.
 * Status updates remember the id, value and date they sent, so the reply can be applied to the
 * adapter.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

public class ZusFragment extends BaseFragment implements ResponseHandler {

  public ZusAdapter adapter;
  public ListView listView;
  public ProgressBar progressBar;
  public int selectedId = 0;
  public int selectedValue = 0;
  public String selectedDate = null;
  // The id the status request in flight was sent for; a row tapped meanwhile changes selectedId.
  public int pendingId = 0;

  public ZusFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view;
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fx14_03_zus_, container, false);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_);
    progressBar.setVisibility(View.GONE);

    return(view);
  }

  @Override
  public void onActivityCreated (Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // parseRows("") fails to parse and returns an empty list, so the list starts empty until the
    // first load completes.
    adapter = new ZusAdapter(getActivity(), parseRows(""));

    listView = (ListView) getActivity().findViewById(R.id.list_zus_);
    listView.setAdapter(adapter);
    listView.setClickable(true);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The id comes from the row's text view rather than from the adapter position, and only
        // ids of 1 and up open a detail.
        TextView textId = (TextView) view.findViewById(R.id.text_id);
        selectedId = AppController.defaultInstance.parseTextInt(textId);

        if (selectedId >= 1) {
          showDetail(selectedId);
        }
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        TextView textId = (TextView) view.findViewById(R.id.text_id);
        // The row that gets updated is whatever id selectedId holds when the dialog is accepted.
        // The status and date come from AppController's statusValue and statusDate at that moment.
        selectedId = AppController.defaultInstance.parseTextInt(textId);

        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            updateStatus(selectedId, AppController.defaultInstance.statusValue, AppController.defaultInstance.statusDate, 1); // dialog callback
          }
        };

        // Prefills the dialog with the row's current status and pay date as the adapter knows
        // them.
        int defaultStatus = ZusFragment.this.adapter.getStatusById(selectedId);
        String defaultDate = ZusFragment.this.adapter.getPayDateById(selectedId);

        AppController.defaultInstance.showStatusDialog((HostActivity) getActivity(), acceptListener, -1, 0
                            , "0234", defaultStatus, defaultDate, 0);

        // Returning true consumes the long press, so the normal click does not also fire.
        return(true);
      }
    });

    // Starts the first list request, and the list is filled when its response arrives.
    loadList(1);
  }

  @Override
  public void onResponse(int requestId, String requestTag) {
    // The tags match those set on each ApiTask, and an unknown tag is ignored.
    if (requestTag.equals("zus.list")) {
      reloadList();
    }
    else if (requestTag.equals("zus.show")) {
      showSelected();
    }
    else if (requestTag.equals("zus.status")) {
      refreshStatus();
    }
  }

  @Override
  public void onMessage(int requestId, String... params) {
    // Uses the first two params as given and ignores any further ones.
    AppController.defaultInstance.showServerMessage(requestId, params[0], params[1]);
  }

  public final boolean isLoading() {
    // Before the view exists, a null progressBar throws inside the try and is reported as not
    // loading.
    try {
      if (progressBar.getVisibility() == View.VISIBLE) {
        return(true);
      }
    } catch (Exception ex) {
    }

    return(false);
  }

  /**
   * Maps "c1" to "c8" onto ZusItem. A missing or mistyped field keeps its default: 0, "", 0.0, or
   * null for the date. Invalid JSON or a missing "rows" stops parsing and keeps the rows added so
   * far.
   */
  public final ArrayList<ZusItem> parseRows(String json) {
    JSONObject reader;
    JSONArray rows1;
    JSONObject row1;
    ArrayList<ZusItem> results = new ArrayList<ZusItem>();

    results.clear();

    try {
      reader = new JSONObject(json);
      rows1 = (JSONArray) reader.get("rows");

      for (int index1 = 0; index1 < rows1.length(); index1++) {
        row1 = rows1.getJSONObject(index1);
        int id = 0;
        String ym = "";
        double social = 0.0;
        double health = 0.0;
        double fpf = 0.0;
        int status = 0;
        String pdate = null;

        try { id = row1.getInt("c1"); } catch (Exception ex) {}
        try { ym = FormatUtils.defaultInstance.trimOrEmpty(row1.getString("c2")); } catch (Exception ex) {}
        try { social = row1.getDouble("c3"); } catch (Exception ex) {} // soc
        try { health = row1.getDouble("c4"); } catch (Exception ex) {} // hlt
        try { fpf = row1.getDouble("c5"); } catch (Exception ex) {} // fpf
        try { row1.getDouble("c6"); } catch (Exception ex) {} // sum, read but not kept
        try { status = row1.getInt("c7"); } catch (Exception ex) {} // status
        try { pdate = FormatUtils.defaultInstance.trimOrEmpty(row1.getString("c8")); } catch (Exception ex) {} // pdate

        // Each row is added even when every field failed to read, with the constants 0 and "" in
        // the second and fourth constructor slots.
        results.add(new ZusItem(id, 0, ym, "", social, health, fpf, status, pdate));
      }
    } catch (JSONException ignore) {
    }

    return(results);
  }

  public void reloadList() {
    loadList(0);
  }

  public void loadList(int script) {
    ApiTask startTask;

    // Only the value 1 sends the request. Any other value treats the response as already arrived.
    if (script == 1) {
      if (isLoading() == true) {
        return;
      }

      progressBar.setVisibility(View.VISIBLE);
      startTask = new ApiTask();
      startTask.setHandler(this, "zus.list");
      // Requests up to 24 rows, newest month first, with eight columns that match the c1 to c8
      // fields parseRows reads.
      startTask.execute(new String[] { "bookkeeping"
          , "{ \"action\":\"list\", \"what\":\"zus\", \"refresh\":1" +
                ", \"columns\":\"id,ym,soc,hlt,fpf,sum,status,pdate\"" +
                ", \"sortby\":\"ym desc\"" +
                ", \"limit\":24" + " }" }
      );
    } else {
      progressBar.setVisibility(View.GONE);
      // Builds a new adapter from the latest response instead of updating the old one, so the
      // long-press lookups see the fresh rows.
      adapter = new ZusAdapter(getActivity(), parseRows(AppController.defaultInstance.getResponse()));
      listView.setAdapter(adapter);
    }
  }

  public void showSelected() {
    showDetail(0);
  }

  public void showDetail(int selected) {
    ApiTask startTask;

    // Any id of 1 or more sends a single-row request. The value 0, as passed from showSelected,
    // handles the reply.
    if (selected >= 1) {
      if (isLoading() == true) {
        return;
      }

      progressBar.setVisibility(View.VISIBLE);
      startTask = new ApiTask();
      startTask.setHandler(this, "zus.show");
      startTask.execute(new String[] { "bookkeeping", "{\"action\":\"list\"" +
          ",  \"what\":\"zus\"" + ", \"id\":" + Integer.toString(selected) +
          ", \"columns\":\"id,ym,soc,hlt,fpf,sum,status,pdate\"}" });
    } else {
      progressBar.setVisibility(View.GONE);
      ItemInfo detail = null;

      try {
        JSONObject reader = new JSONObject(AppController.defaultInstance.getResponse());
        JSONArray data = reader.getJSONArray("rows");
        int count = data.length();
        JSONObject row;

        // No rows means there is nothing to open. The progress bar is already hidden, so the
        // fragment stays usable.
        if (count < 1) {
          return;
        } else {
          row = data.getJSONObject(0);
          detail = new ItemInfo();
        }

        try { detail.id = row.getInt("c1"); } catch (Exception ex) {}
        try { detail.type = 0; } catch (Exception ex) {}
        try { detail.ym = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c2")); } catch (Exception ex) {}
        try { detail.yq = ""; } catch (Exception ex) {}
        try { detail.social = row.getDouble("c3"); } catch (Exception ex) {} // soc
        try { detail.health = row.getDouble("c4"); } catch (Exception ex) {} // hlt
        try { detail.fpf = row.getDouble("c5"); } catch (Exception ex) {} // fpf
        try { detail.sum = row.getDouble("c6"); } catch (Exception ex) {} // sum
        try { detail.status = row.getInt("c7"); } catch (Exception ex) {} // status
        try { detail.pdate = FormatUtils.defaultInstance.trimOrEmpty(row.getString("c8")); } catch (Exception ex) {} // pdate

        // Opens the status screen only when the month text is not blank after trimming, by handing
        // a new ZusStatusFragment to AppController.replaceFragment.
        if (FormatUtils.defaultInstance.trimOrEmpty(detail.ym).length() >= 1) {
          AppController.defaultInstance.replaceFragment((HostActivity) getActivity(), new ZusStatusFragment(detail));
        }
      } catch (JSONException ex) {
      }
    }
  }

  public final void refreshStatus() {
    updateStatus(0,0,null,0);
  }

  public final void updateStatus(int selected, int value, String pdate, int script) {
    ApiTask startTask;

    // Uses the same busy check as the other requests, so a status change made while anything is
    // loading is dropped.
    if (script >= 1) {
      if (isLoading() == true) {
        return;
      }

      // These three values are what the reply applies to the adapter. The date is normalized once,
      // and that same string is both sent and stored.
      pendingId = 0 + selected;
      selectedValue = 0 + value;
      selectedDate = FormatUtils.defaultInstance.normalizeDate(pdate);
      progressBar.setVisibility(View.VISIBLE);

      startTask = new ApiTask();
      startTask.setHandler(this, "zus.status");
      startTask.execute(new String[] { "bookkeeping", "{\"action\":\"status\"" +
          ",  \"what\":\"zus\"" + ", \"id\":" + Integer.toString(selected) +
          ", \"value\":" + Integer.toString(value) +
          ", \"pdate\":\"" + FormatUtils.defaultInstance.trimOrEmpty(selectedDate) + "\""
          + "}" });
    } else {
      // Applies the remembered change locally instead of reloading the list, then redraws.
      adapter.updateItem(pendingId, selectedValue, selectedDate);
      adapter.notifyDataSetChanged();
      progressBar.setVisibility(View.GONE);
    }
  }

}
