/*
 * Uses one shared instance whose two fields remember the latest save and open request ids. Replies
 * are not passed in: each second stage reads AppController's stored response under the remembered
 * id. A new request of the same kind replaces that id, so the second stage reads only the response
 * to the latest one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

import org.json.JSONObject;

/**
 * The scanned cost documents' requests to the "files" script, in two stages like
 * RecordController: called with a stage of 1 or more a method sends its request under the
 * handler's tag, called again from the handler's onResponse it reads the reply. saveScan saves an
 * image (Base64 JPEG) as a scan ("cost.save"), requestOpen asks for a scan's image ("scan.open"),
 * which onOpenResponse shows in the page preview.
 */
public class ScanController {
    public static ScanController instance = new ScanController();

    // The ids of the last requests; the second stage reads the reply under them.
    public int saveRequest = 0;
    public int openRequest = 0;

    /**
     * Mode 1 sends the image: id 0 stores it as a new scan, an id replaces that scan's image.
     * Mode 0 reads the reply: it returns the saved scan's id (0 when refused; the server's message
     * is shown by the handler) and forgets that scan's cached thumbnail.
     */
    public int saveScan(int mode, int id, String data, HostActivity host, ResponseHandler handler) {
        if (mode >= 1) {
            ApiTask task = new ApiTask();
            saveRequest = task.register(handler, "cost.save");
            // JSONObject.quote wraps the Base64 text in quotes and escapes it, so it is sent as
            // one JSON string; e.g. id 0 gives {"action":"save", "id":0, "file":"…"}.
            task.execute(new String[]{"files", "{\"action\":\"save\", \"id\":" + Integer.toString(id)
                    + ", \"file\":" + JSONObject.quote(data) + "}"});
            // The sending stage always returns 0; the scan's id comes only from the second stage.
            return 0;
        }
        int saved = 0;
        try {
            // A reply without an integer id, or no stored reply at all, throws and leaves saved at
            // 0.
            saved = new JSONObject(AppController.defaultInstance.getResponseAt(saveRequest)).getInt("id");
        } catch (Exception e) {
            // not saved
        }
        if (saved >= 1) {
            // e.g. saved 42 empties the key mini.m42 in PrefStore.
            PrefStore.instance.put("mini.m" + Integer.toString(saved), "");
            AppController.defaultInstance.showError(host, host.getResources().getString(R.string.scan_saved));
        }
        return saved;
    }

    /**
     * Stage 1 asks for the image of the scan; a scan here is one image, so page is not sent.
     */
    public void requestOpen(int stage, int id, int page, HostActivity host, ResponseHandler handler,
                            ProgressBar progressBar, Object callback) {
        if (stage < 1) {
            // Stage 0 or below goes straight to the reply handling, which is also where the
            // progress bar is hidden.
            onOpenResponse(host, handler, progressBar, callback);
            return;
        }
        // The bar is shown before sending and hidden only in onOpenResponse.
        progressBar.setVisibility(View.VISIBLE);
        ApiTask task = new ApiTask();
        openRequest = task.register(handler, "scan.open");
        task.execute(new String[]{"files", "{\"action\":\"open\", \"id\":" + Integer.toString(id) + "}"});
    }

    /**
     * Shows the image of the reply in the page preview. A refusal shows nothing more (the handler
     * showed the server's message); an image that doesn't decode shows the general error.
     */
    public void onOpenResponse(HostActivity host, ResponseHandler handler, ProgressBar progressBar, Object callback) {
        progressBar.setVisibility(View.GONE);
        int id = 0;
        Bitmap bitmap = null;
        try {
            JSONObject reply = new JSONObject(AppController.defaultInstance.getResponseAt(openRequest));
            // The id is read before the image, so a reply with an id but a missing or bad file
            // keeps the id and reaches the error branch.
            id = reply.getInt("id");
            byte[] image = Base64.decode(reply.getString("file"), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image; bad Base64 throws and
            // is caught below.
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception e) {
            // refused or unreadable
        }
        // The preview gets the id from the reply; e.g. id 5 with a good image opens
        // PagePreviewFragment(5, bitmap).
        if (bitmap != null) {
            AppController.defaultInstance.replaceFragment(host, new PagePreviewFragment(id, bitmap));
        } else if (id >= 1) {
            AppController.defaultInstance.showError(host, host.getResources().getString(R.string.err_oth));
        }
    }
}
