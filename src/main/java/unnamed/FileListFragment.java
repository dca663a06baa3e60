/*
 * Shows the server's file list, opens a file on tap, renames it on long press, and fills in
 * missing thumbnails in the background. Each request goes out through an ApiTask tagged with a
 * string, and onResponse routes the reply by that tag to the matching second-stage handler. The
 * progress bar's visibility doubles as the busy flag for list and rename requests, so isLoading
 * blocks a second request while the bar shows. Thumbnails live in PrefStore under "mini.m" plus
 * the file id, and lastJson, askedIds and gotAll carry the batching state between replies.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class FileListFragment extends BaseFragment implements ResponseHandler {

    /**
     * Raw JSON of the latest list reply; the thumbnail scan reruns over it after each batch.
     */
    public String lastJson ="";
    /**
     * Once true, processScanResult type 1 returns at once; only loadList(1) resets it.
     */
    public boolean gotAll = false;
    // Ids whose thumbnails were asked for since the list came; one that comes back without an
    // image is not asked again.
    public java.util.Set<Integer> askedIds = new java.util.HashSet<>();
    /**
     * Id of the row last tapped or long-pressed, which the rename dialog's OK handler reads.
     */
    public int selectedId = 0;

    public ProgressBar progressBar;
    public ListView listView;
    public FileListAdapter adapter;

    // -------------------------- OVERRIDDEN ---------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Starts with a list from parseItems, which is empty when its input isn't a JSON object
        // with a rows array; the list reply replaces it later.
        adapter = new FileListAdapter(getActivity(), parseItems(""));
        // The list is looked up through the activity, so the fragment's view must already be
        // attached. onCreateView, which runs earlier, also sets progressBar before loadList uses
        // it.
        listView = (ListView) getActivity().findViewById(R.id.list_costs_p_std_);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int i = 0;
                // get id
                TextView textView = (TextView) view.findViewById(R.id.text_id_);
                // The id comes from the row's id TextView, not from position. The placeholder row
                // has id -1 and fails the check below.
                i = AppController.defaultInstance.parseTextInt(textView);
                selectedId = i;
                if (selectedId >= 1){ // good
                    // open file
                    ScanController.instance.requestOpen(1, selectedId, 0,
                            (HostActivity) getActivity(), FileListFragment.this,
                            FileListFragment.this.progressBar, null);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int i = 0;
                // get id
                TextView textView = (TextView) view.findViewById(R.id.text_id_);
                i = AppController.defaultInstance.parseTextInt(textView);
                selectedId = i;
                if (selectedId >= 1){ // good
                    // Runs when the rename dialog is confirmed and sends AppController's
                    // dialogText1 as the new title of selectedId.
                    DialogInterface.OnClickListener onClickListener =
                            new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            FileListFragment.this.renameFile(selectedId, AppController.defaultInstance.dialogText1, 1);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(3, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    };
                    // Prefills the dialog with the row's current title.
                    String txt = adapter.getTitle(selectedId);
                    int opts = 1;
                    // text input dialog
                    AppController.defaultInstance.showTextDialog(
                        (HostActivity)getActivity(), getResources().getString(R.string.dialog_title_rename),
                            R.layout.fx_dialog_ren_, onClickListener,
                                null, null, R.id.text_file_rename_,
                                txt, 0,
                                    null, 0, null, opts);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                // Returning true consumes the long press, so the item click listener doesn't also
                // fire.
                return true;
            }
        });
        // Stage 1 sends the list request, and the reply re-enters through onResponse as scan.list.
        loadList(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.fx12_02_costs_p_std_, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_);
        // Hidden at start; while visible, isLoading reports a list or rename request in flight.
        progressBar.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResponse(int mode, String request_tag)
    {
        // Each tag matches the one set on the ApiTask that sent the request; an unknown tag is
        // ignored.
        if (request_tag.equals("scan.list")){ // the list came back
            onListResponse();

        } else if (request_tag.equals("scan.open")){ // opened from cloud
            ScanController.instance.onOpenResponse((HostActivity) getActivity(), this, progressBar, null);

        } else if (request_tag.equals("scan.rename")){
            onRenameResponse();

        } else if (request_tag.equals("scan.mini")){
            onMiniScanResponse();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further thumbnail batches once the fragment pauses; the next list load clears it
        // again.
        gotAll = true;
    }

    @Override
    public void onMessage(int type, String... params){
        AppController.defaultInstance.showServerMessage(type,
                params[0], params[1]);
    }

    // --------------------------- METHODS -----------------------------

    public final boolean isLoading(){
        boolean result = false;
        // Any exception, for example progressBar still null, counts as not loading.
        try {
            int visibility = progressBar.getVisibility();
            if (visibility == View.VISIBLE){
                result = true; // stop, return
            }
        } catch (Exception w){
            // ignore
        }
        return result;
    }

    public final ArrayList<FileItem> parseItems(String theJson){
        ArrayList<FileItem> result;
        result = new ArrayList<>();
        result.clear();
        try {
            JSONObject jsonResponse = new JSONObject(theJson);
            // parse
            JSONArray jRows = (JSONArray) jsonResponse.get("rows");
            int numRows = 0;
            for (int i = 0; i < jRows.length(); i++) {
                JSONObject jRowItem = jRows.getJSONObject(i);
                int c = 0;
                // Each column is read on its own, so a missing or mistyped field keeps its default
                // (0 or an empty string) instead of dropping the row.
                try {
                    c = jRowItem.getInt("c1");
                } catch (Exception ff) {
                }
                int c1 = c;
                String str2 = "";
                try {
                    str2 = jRowItem.getString("c2");
                } catch (Exception ff) {
                }
                String c2 = str2;
                str2 = "";
                try {
                    str2 = jRowItem.getString("c3");
                } catch (Exception ff) {
                }
                String c3 = str2;
                str2 = "";
                try {
                    str2 = jRowItem.getString("c4");
                } catch (Exception ff) {
                }
                String c4 = str2;
                // Rows without a positive id are skipped.
                if (c1 >= 1) { // good
                    numRows++;
                    result.add(new FileItem(c1, c2, c3, c4));
                }
            }
            // When no row qualifies, a single placeholder with id -1 is added; the click handlers
            // ignore it because its id is below 1.
            if (numRows <= 0){
                result.add(new FileItem(-1, "", "", ""));
            }
            // all done

        }catch (JSONException e)
        {
            // ignore
        }
        return result;
    }

    public void onListResponse(){
        loadList(0);

    }

    public void loadList(int requestStage){
        if (requestStage == 1) { // download
            // Returns without a request if a list or rename request already shows the progress
            // bar.
            if (isLoading()) return; // stop, already loading
            gotAll = false;
            // A fresh list lets every id be asked for again, with scanning starting from the top.
            askedIds.clear();
            progressBar.setVisibility(View.VISIBLE);
            ApiTask task = new ApiTask();
            task.setHandler(this, "scan.list");
            task.execute(new String[]{"files",
                    "{\"action\":\"list\", \"columns\":\"id, idate, xfile, title\", \"sortby\":\"sdate desc, id desc\"}"});
        } else { // got
            // hide progress bar
            progressBar.setVisibility(View.GONE);
            // get it
            String theJson = AppController.defaultInstance.getResponse();
            adapter = new FileListAdapter(getActivity(), parseItems(theJson));
            listView.setAdapter(adapter);
            lastJson = theJson;
            // poke mini scan
            processScanResult(1, lastJson);
        }
    }

    public final void onMiniScanResponse(){
        processScanResult(0, "");
    }

    /**
     * Type 1 scans the list for ids with no stored thumbnail, not asked for yet, and requests up to
     * five. Any other type stores a thumbnail response, then rescans, so batches repeat until
     * every id was asked for.
     */
    public final void processScanResult(int type, String json){
        int numObjects = 0;
        String xids = "";

        if (type == 1){ // the list came back
            // Also returns after the fragment paused, because onPause sets gotAll.
            if (gotAll) return; // stop, we got everything already

            try {
                JSONObject jsonResponse = new JSONObject(json);
                // parse
                JSONArray jRows = (JSONArray) jsonResponse.get("rows");
                for (int i = 0; i < jRows.length(); i++) {
                    JSONObject jRowItem = jRows.getJSONObject(i);
                    int c = 0;
                    try {
                        c = jRowItem.getInt("c1");
                    }catch (Exception ff)
                    {
                        // ignore
                    }
                    int c1 = c;
                    if (c1 >= 1) { // good
                        // check if missing
                        String num = "mini.m" + Integer.toString(c1).trim();
                        String storedThumbnail = PrefStore.instance.get(num);
                        // An id qualifies when PrefStore holds an empty value under "mini.m<id>"
                        // and the id isn't in askedIds yet. Set.add returns false for a repeat, so
                        // an id whose thumbnail came back empty is not requested again. For id 7
                        // the key is "mini.m7".
                        if (storedThumbnail.length() <=0 && askedIds.add(c1)){ // missing, not asked yet
                            numObjects++;
                            xids += "," + Integer.toString(c1);
                            // With five collected, the loop breaks before the last-row check
                            // below, so gotAll stays false and the next rescan picks up the
                            // remaining ids.
                            if (numObjects >= 5){ // stop
                                break; // stop no more
                            }
                        }
                    }

                    // Reached only when the loop gets to the final row without breaking, so an
                    // empty rows array never sets gotAll.
                    if (i >= jRows.length() - 1){ // last
                        gotAll = true; // got all rows, never redo
                    }
                }
                // request the missing minis, at most five at a time
                if (numObjects >= 1){

                    // Drops the leading comma from the accumulated ids: for ids 3, 7 and 9,
                    // ",3,7,9" becomes "3,7,9".
                    xids = xids.substring(1).trim();
                    ApiTask task = new ApiTask();
                    // The reply comes back through onResponse as scan.mini and lands in the else
                    // branch below. This request doesn't show the progress bar, so isLoading
                    // doesn't see it.
                    task.setHandler(this, "scan.mini");
                    Log.i("xids=", xids);
                    task.execute(new String[]{"files",
                            "{\"action\":\"mini\", \"xids\":\"" + xids + "\"}"});

                }

            }catch (JSONException e)
            {
                // ignore
            }

        } else { // mini scan response
            String theJson = AppController.defaultInstance.getResponse();
            try {
                JSONObject jsonResponse = new JSONObject(theJson);
                // parse
                int count = 0;
                try {
                    // count gives how many numbered entries the mini object holds; if it is
                    // missing, the loop stores nothing.
                    count = jsonResponse.getInt("count");
                }catch (Exception ff)
                {
                    // ignore
                }
                JSONObject jMini = (JSONObject) jsonResponse.get("mini");
                for (int i = 1; i <= count; i++) {
                    // Entry i is read from keys m<i>xid and m<i>img, for example m1xid and m1img
                    // for the first entry.
                    String xid = "m" + Integer.toString(i) + "xid";
                    xid = xid.trim();
                    String img = "m" + Integer.toString(i) + "img";
                    img = img.trim();
                    int c = 0;
                    try {
                        c = jMini.getInt(xid);
                    }catch (Exception ff)
                    {
                        // ignore
                    }
                    int fileId = c;
                    String miniImage = "";
                    try {
                        miniImage = jMini.getString(img);
                    }catch (Exception ff)
                    {
                        // ignore
                    }
                    // An entry without a positive id is dropped. One with an id but no image
                    // stores an empty string, which the scan treats as missing, but askedIds keeps
                    // it from being asked again.
                    if (fileId >= 1) { // good
                        // store the mini
                        String num = "mini.m" + Integer.toString(fileId).trim();
                        PrefStore.instance.put(num, miniImage);
                    }
                }
                // Redraws the rows after the stores and before the rescan.
                adapter.notifyDataSetChanged();

                // redo
                processScanResult(1, lastJson);
                // done

            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void onRenameResponse(){
        renameFile(0, null, 0);

    }

    /**
     * With requestStage of 1 or more, sends name as the new title of file fileId. Otherwise this
     * handles the server's reply and both are ignored.
     */
    public final void renameFile(int fileId, String name, int requestStage){
        if (requestStage >= 1) { // download
            if (isLoading()) return; // stop, already loading
            selectedId = fileId;
            String theName = StringUtil.instance.trimOrEmpty(name);
            progressBar.setVisibility(View.VISIBLE);
            ApiTask task = new ApiTask();
            task.setHandler(this, "scan.rename");
            // JSONObject.quote wraps the trimmed name in quotes and escapes it, so a title
            // containing quotes or backslashes still yields valid JSON. The id goes in as a plain
            // integer.
            task.execute(new String[]{"files", "{\"action\":\"rename\", " +
                    " \"id\":" + Integer.toString(fileId) +
                    ", \"title\":" + JSONObject.quote(StringUtil.instance.trimOrEmpty(theName)) +
                    "}"});
        } else { // got
            // hide progress bar
            progressBar.setVisibility(View.GONE);
            // get it
            String theJson = AppController.defaultInstance.getResponse();
            try {
                JSONObject jsonResponse = new JSONObject(theJson);
                // parse
                int c = 0;
                try {
                    c = jsonResponse.getInt("ok");
                }catch (Exception ff)
                {
                    // ignore
                }
                int c1 = c;
                c = 0;
                try {
                    c = jsonResponse.getInt("id");
                }catch (Exception ff)
                {
                    // ignore
                }
                int id = c;
                String txt = "";
                try {
                    txt = jsonResponse.getString("title");
                }catch (Exception ff)
                {
                    // ignore
                }
                // The adapter's title changes only when the server reports ok of 1 or more and a
                // positive id. The title shown is the one the server returns, not the typed text.
                if (c1 >= 1) { // good
                    if (id >= 1){ // good
                        adapter.setTitle(id, txt); // rename
                    }
                }

            }catch (JSONException e)
            {
                // ignore
            }
            // Runs after any reply, even a failed or unparsable one.
            adapter.notifyDataSetChanged();
        }
    }
}
