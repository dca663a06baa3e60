/*
 * Robolectric tests of the cost documents, scans and cost editor against a test server. `login`
 * registers one supplier and one car, opens the main screen and adds any cost documents through
 * the server. The tests then drive the list, search, filter, status dialog, gallery and camera
 * intents, the scan preview and the editor. They check both the views and the server's stored
 * tables. Several tests delay a reply until after another row is pressed, to check the reply
 * updates the row it was sent for.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountHomeFragment;
import unnamed.ApiTask;
import unnamed.CameraFragment;
import unnamed.CostInvoiceEditFragment;
import unnamed.FileListFragment;
import unnamed.InvoiceEditFragment;
import unnamed.InvoiceAdapter;
import unnamed.InvoiceListRow;
import unnamed.CostListFragment;
import unnamed.PagePreviewFragment;
import unnamed.PrefStore;
import unnamed.CostInvoiceFragment;

public class CostsTest extends ServerTest {
    /** Logs in with a supplier and a car; the cost documents go in through the server's own add. */
    private void login(String... costs) throws Exception {
        // Supplier id 1 and car id 1 are the ids that `cost` refers to through `c1id` and `car2`.
        registerAccount().put("customers", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Orlen Stacja").put("taxid", "7740001454")))
                .put("stcars", new JSONArray().put(new JSONObject().put("id", 1).put("carname", "Skoda").put("carnr", "WX 12345")));
        openMain();
        // Documents are added after the main screen opens, so they go in through the logged-in
        // session.
        addDocuments(costs);
    }

    /** A cost document of one value item at 23% VAT. */
    private static String cost(String nrdoc, String mdate, String cost2, int car, String desc, double net) {
        // Values are spliced into JSON text unescaped, so a description holding a quote must
        // arrive already JSON-escaped, as the quoted-search test does with \".
        return "\"type2\":\"+FV\", \"buy\":1, \"c1id\":1, \"nrdoc\":\"" + nrdoc + "\", \"mdate\":\"" + mdate + "\", \"cost2\":\"" + cost2
                + "\", \"car2\":" + car + ", \"cdesc\":\"" + desc + "\", \"items\":[{\"product\":\"" + desc + "\", \"vnetto\":" + net + ", \"vatsm\":\"23%\"}]";
    }

    /** The number and net value of each row. */
    private static String rows(InvoiceAdapter adapter) {
        return rows(adapter, (InvoiceListRow row) -> row.getNumber() + " " + row.getNetValue());
    }

    @Test
    public void theCostListSearchesFiltersSumsAndChangesTheStatus() throws Exception {
        login(cost("F/1", "2026-03-01", "+PA", 1, "Tankowanie", 200), cost("F/2", "2026-03-04", "+KF", 0, "Papier", 50));
        CostListFragment list = (CostListFragment) drawer(R.id.nav_cst_lst);
        // The list is newest first: F/2, dated later, comes before F/1.
        assertEquals("F/2 50.0|F/1 200.0|", rows(list.adapter));
        View row = list.adapter.getView(1, null, list.listView);
        assertEquals("Tankowanie", ((TextView) row.findViewById(R.id.text_desc_)).getText().toString());
        // A lower-case "tank" finds "Tankowanie", so the search ignores case.
        main.searchView.setQuery("tank", false);
        waitForReplies();
        assertEquals("F/1 200.0|", rows(list.adapter));
        toolbar(R.id.action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) filter.findViewById(R.id.filter_summary_)).setChecked(true);
        ok(filter);
        // The summary totals use comma decimals: net 200, VAT 23% of 200 = 46, gross 246.
        assertEquals("200,00|46,00|246,00", list.sumNetText.getText() + "|" + list.sumVatText.getText() + "|" + list.sumGrossText.getText());
        longPressRow(list.listView, 0);
        pickStatus(2, LocalDate.of(2026, 3, 20));
        // Picking status item 2 stores status 4 on the server, and the adapter's row shows the
        // same value without a reload.
        assertEquals(4, table("invoices").getJSONObject(0).getInt("status"));
        assertEquals(4, list.adapter.items.get(0).getStatus());
    }

    @Test
    public void aSearchWithAQuoteIsKeptOverBack() throws Exception {
        // The Java literal \\\" becomes \" in the JSON, so the stored description is Olej "Extra"
        // with real quotes.
        login(cost("F/1", "2026-03-01", "+PA", 1, "Olej \\\"Extra\\\"", 200), cost("F/2", "2026-03-04", "+KF", 0, "Papier", 50));
        CostListFragment list = (CostListFragment) drawer(R.id.nav_cst_lst);
        main.searchView.setQuery("\"Extra\"", false);
        waitForReplies();
        tapRow(list.listView, 0);
        // Going back rebuilds the list, and the quoted query must still filter it to F/1 only.
        main.onBackPressed();
        waitForReplies();
        assertEquals("F/1 200.0|", rows(((CostListFragment) active()).adapter));
    }

    @Test
    public void aStatusRepliedAfterAnotherRowIsPressedGoesToItsOwnRow() throws Exception {
        login(cost("F/1", "2026-03-01", "+PA", 1, "Tankowanie", 200), cost("F/2", "2026-03-04", "+KF", 0, "Papier", 50));
        CostListFragment list = (CostListFragment) drawer(R.id.nav_cst_lst);
        longPressRow(list.listView, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's `onClick` is called directly, so the status request is sent and left
        // unanswered before the next long press.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        longPressRow(list.listView, 1);
        waitForReplies();
        // Row 0 gets status 4 from its delayed reply, and row 1, pressed meanwhile, keeps 0.
        assertEquals("4|0", list.adapter.items.get(0).getStatus() + "|" + list.adapter.items.get(1).getStatus());
    }

    @Test
    public void theCostViewShowsTheCostTypeVehicleAndDescription() throws Exception {
        login(cost("F/1", "2026-03-01", "+PA", 1, "Tankowanie", 200));
        CostInvoiceFragment view = (CostInvoiceFragment) tapRow(((CostListFragment) drawer(R.id.nav_cst_lst)).listView, 0);
        // Cost type "+PA" is shown by its label, and the car as "number / name".
        assertEquals("Paliwo do pojazdu|WX 12345 / Skoda|Tankowanie", view.cost2Text.getText() + "|" + view.car2Text.getText() + "|" + view.desc.getText());
        // The send button is hidden on a cost document view.
        assertEquals(View.GONE, view.sendButton.getVisibility());
    }

    /** A PNG of the given size, wider than high, as a file. */
    private File png(int w, int h) throws Exception {
        File f = tmp.newFile();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void aPictureFromTheGalleryIsSavedAsAScan() throws Exception {
        login();
        // Storage read permission is granted so the gallery pick can be read.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AccountHomeFragment home = (AccountHomeFragment) active();
        home.getView().findViewById(R.id.bigico_cost_photo_upl_).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is returned as a file URI, which the app can open.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(60, 40))));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, table("scans").length());
        assertEquals(main.getString(R.string.scan_saved), shownMessage());
        // a picture the media store has no row for
        Uri gone = Uri.parse("content://media/external/images/media/7");
        home.getView().findViewById(R.id.bigico_cost_photo_upl_).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals(main.getString(R.string.invoice_image_permission), shownMessage());
    }

    @Test
    public void theCameraScreenSendsThePictureTaken() throws Exception {
        login();
        CameraFragment camera = (CameraFragment) drawer(R.id.nav_inc_scn);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the picture to the output URI the camera intent asked for, as a camera
        // app would.
        try (OutputStream out = main.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(png(1600, 1200).toPath(), out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, table("scans").length());
        BufferedImage saved = ImageIO.read(new File(new File(dataFolder(), "scans"), table("scans").getJSONObject(0).getString("xfile")));
        // The saved scan keeps the full 1600x1200 size.
        assertEquals("1600x1200", saved.getWidth() + "x" + saved.getHeight());
        assertTrue(camera.photoView.getDrawable() instanceof BitmapDrawable);
    }

    /** Saves a scan through the server's own save and opens the scans list from home. */
    private FileListFragment scans() throws Exception {
        login();
        String image = Base64.getEncoder().encodeToString(Files.readAllBytes(png(60, 40).toPath()));
        // The save goes straight through `ApiTask.post`, and the first scan gets id 1.
        assertEquals(1, new JSONObject(ApiTask.post("files", "{\"action\":\"save\", \"id\":0, \"file\":\"" + image + "\"}")).getInt("id"));
        active().getView().findViewById(R.id.bigico_cost_photo_lst_).performClick();
        waitForReplies();
        return (FileListFragment) active();
    }

    @Test
    public void theScansListShowsAThumbnailAndRenamesAScan() throws Exception {
        FileListFragment list = scans();
        View row = list.adapter.getView(0, null, list.listView);
        assertTrue(((ImageView) row.findViewById(R.id.scan_icon_)).getDrawable() instanceof BitmapDrawable);
        // Showing the row caches the thumbnail in `PrefStore` under "mini.m1".
        assertTrue(PrefStore.instance.get("mini.m1").length() > 0);
        longPressRow(list.listView, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) rename.findViewById(R.id.text_file_rename_)).setText("Faktura za paliwo");
        ok(rename);
        assertEquals("Faktura za paliwo", table("scans").getJSONObject(0).getString("title"));
        // The adapter's title lookup for 1 returns the new name, so the rename updates the list as
        // well as the server.
        assertEquals("Faktura za paliwo", list.adapter.getTitle(1));
    }

    @Test
    public void scansWhoseThumbnailsComeBackEmptyLeaveTheLaterOnesTheirThumbnails() throws Exception {
        login();
        String image = Base64.getEncoder().encodeToString(Files.readAllBytes(png(60, 40).toPath()));
        // Six identical scans are saved so several rows need thumbnails.
        for (int i = 0; i < 6; i++) ApiTask.post("files", "{\"action\":\"save\", \"id\":0, \"file\":\"" + image + "\"}");
        // Deleting the files of every row but table row 0 makes those thumbnails come back empty.
        for (int i = 1; i < 6; i++) new File(new File(dataFolder(), "scans"), table("scans").getJSONObject(i).getString("xfile")).delete();
        active().getView().findViewById(R.id.bigico_cost_photo_lst_).performClick();
        waitForReplies();
        // Empty thumbnails for the others must not stop "mini.m1" from being cached.
        assertTrue(PrefStore.instance.get("mini.m1").length() > 0);
    }

    @Test
    public void anOpenedScanIsTurnedAndTheTurnSavedOnBack() throws Exception {
        FileListFragment list = scans();
        PagePreviewFragment preview = (PagePreviewFragment) tapRow(list.listView, 0);
        assertEquals(60, preview.imageView.getPhotoBitmap().getWidth());
        // The preview's initial scale fits the 60-pixel-wide image inside the view's width.
        assertTrue(preview.imageView.currentScale * 60 <= preview.imageView.getWidth());
        preview.rotateButton.performClick();
        main.onBackPressed();
        waitForReplies();
        BufferedImage saved = ImageIO.read(new File(new File(dataFolder(), "scans"), table("scans").getJSONObject(0).getString("xfile")));
        // One turn swaps the sides, so the 60x40 scan is saved as 40x60 when leaving the preview.
        assertEquals("40x60", saved.getWidth() + "x" + saved.getHeight());
        assertTrue(active() instanceof FileListFragment);
    }

    @Test
    public void theCostEditorSavesACostWithTypeVehicleImportAndValueItemsAndEditsIt() throws Exception {
        login();
        InvoiceEditFragment editor = (InvoiceEditFragment) drawer(R.id.nav_cst_new);
        // The drawer's new-cost item opens the cost subclass of the invoice editor.
        assertEquals(CostInvoiceEditFragment.class, editor.getClass());
        editor.customer1SelectButton.performClick();
        pick(0);
        editor.numberInput.setText("F/7/2026");
        editor.cost2Input.performClick();
        // The second cost type is stored as "+PA".
        pick(1);
        editor.car2Input.performClick();
        pick(0);
        editor.descriptionInput.setText("Tankowanie");
        editor.importCheck.setChecked(true);
        editor.importComboInput.performClick();
        // The second import option stores `wnt` 1 and is shown as intra-community acquisition of
        // goods.
        pick(1);
        editor.addItemToCostButton.performClick();
        AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) item.findViewById(R.id.item_name_)).setText("Olej napędowy");
        ((TextView) item.findViewById(R.id.item_vnetto_)).setText("300");
        ok(item);
        toolbar(R.id.action_save);
        JSONObject doc = table("invoices").getJSONObject(0);
        // A 300 net item at 23% gives a gross of 369.
        assertEquals("1|+PA|1|1|300.0|369.0", doc.getInt("buy") + "|" + doc.getString("cost2") + "|" + doc.getInt("car2") + "|" + doc.getInt("wnt")
                + "|" + doc.getJSONArray("items").getJSONObject(0).getDouble("net") + "|" + doc.getDouble("vbrutto"));
        ((CostInvoiceFragment) active()).editButton.performClick();
        waitForReplies();
        editor = (InvoiceEditFragment) active();
        assertEquals("Paliwo do pojazdu|WX 12345 / Skoda|Wewnątrzwspólnotowe nabycie towarów",
                editor.cost2Input.getText() + "|" + editor.car2Input.getText() + "|" + editor.importComboInput.getText());
        editor.descriptionInput.setText("Tankowanie w trasie");
        toolbar(R.id.action_save);
        doc = table("invoices").getJSONObject(0);
        // Editing keeps one document and keeps `wnt`, so the save updates the document rather than
        // adding a new one.
        assertEquals("1|Tankowanie w trasie|1", table("invoices").length() + "|" + doc.getString("cdesc") + "|" + doc.getInt("wnt"));
    }
}
