/*
 * Checks the PDF that a saved invoice's view produces, through an external or built-in preview,
 * the share sheet and the mail outbox. Setup clears the file provider's cached roots, logs in with
 * one customer that has an e-mail address and adds one invoice of 2 × 150 net at 23%, so 369.00 is
 * payable. Each check reads the produced file back, confirms the PDF header and extracts the text
 * with PDFBox. It then looks for the number, the payable sum and the original or duplicate mark.
 */
package com.dradavex.pl;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.InvoiceFragment;
import unnamed.PrefStore;

/** The PDF of a saved invoice from its view: preview (original or duplicate), share, e-mail. */
public class InvoicePdfTest extends ServerTest {
    /**
     * Setup sets this to the first invoice's view, and every test starts from it.
     */
    private InvoiceFragment view;

    /** Opens, from the income list, a saved invoice of 2 × 150.00 + 23% to a customer with an e-mail address. */
    @Before
    public void openInvoice() throws Exception {
        // FileProvider keeps the folders it met first, and each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a static map, so it is read with a null target and emptied; the provider
        // then builds its roots from this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        registerAccount().put("customers", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Alfa").put("email", "biuro@alfa.pl")));
        openMain();
        addDocuments("\"type2\":\"+FV\", \"c1id\":1, \"mdate\":\"2026-03-01\", \"ptid\":1, "
                + "\"items\":[{\"product\":\"Usługa\", \"count\":2, \"unitsm\":\"szt.\", \"pnetto\":150, \"vatsm\":\"23%\"}]");
        view = firstInvoice();
    }

    /** The text of a PDF, after checking that it is one. */
    private static String text(InputStream in) throws Exception {
        byte[] pdf;
        // Try-with-resources on the parameter closes the stream even when the read fails.
        try (in) {
            pdf = in.readAllBytes();
        }
        // A PDF starts with these four ASCII bytes, so a file of any other kind fails here before
        // parsing.
        assertEquals("%PDF", new String(pdf, 0, 4, US_ASCII));
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** Taps preview and picks the print type (0 original, 1 duplicate). */
    private void preview(int type) {
        view.previewButton.performClick();
        // Clicks the type dialog's row by index, then lets the pending replies through.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        waitForReplies();
    }

    /** The PDF that the external viewer was given. */
    private String viewed() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so two previews in one test each
        // read their own intent.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        // The intent must carry the view action, the PDF type and the package stored as the chosen
        // viewer.
        assertEquals("android.intent.action.VIEW application/pdf com.example.pdf", viewer.getAction() + " " + viewer.getType() + " " + viewer.getPackage());
        return shared(viewer.getData());
    }

    /** The text of the PDF behind a Uri of the app's file provider: the file in the external cache. */
    private String shared(Uri uri) throws Exception {
        // The Uri must point at the external-cache root, and the file is read from that folder by
        // the Uri's last path segment.
        assertEquals("content://com.dradavex.pl.provider/external_cache/faktura-vat-1-03-2026.pdf", uri.toString());
        return text(new FileInputStream(new File(main.getExternalCacheDir(), uri.getLastPathSegment())));
    }

    @Test
    public void thePreviewHandsTheOriginalOrTheDuplicateToTheChosenViewer() throws Exception {
        PrefStore.instance.put("outpdfviewer", "X");
        PrefStore.instance.put("outpdfviewer_package", "com.example.pdf");
        preview(0);
        String original = viewed();
        // Besides the number and the original mark, the amount payable is 2 × 150 × 1.23 = 369.00,
        // written with a decimal point unlike the screen's comma.
        assertTrue(original, original.contains("Faktura VAT nr 1/03/2026") && original.contains("Do zapłaty: 369.00 PLN") && original.contains("ORYGINAŁ"));
        preview(1);
        assertTrue(viewed().contains("DUPLIKAT"));
    }

    @Test
    public void theBuiltInViewerGetsThePdfInTheAppsOwnCache() throws Exception {
        // This preference selects the built-in viewer instead of an external app.
        PrefStore.instance.put("inpdfviewer", "x");
        try {
            preview(0);
        } catch (Throwable e) {
            // Robolectric has no pdfium: android.graphics.pdf.PdfRenderer can't open the file.
        }
        assertEquals(View.VISIBLE, view.previewView.getVisibility());
        // The built-in viewer's file goes to the app's internal cache, not the external cache that
        // the intents use.
        assertTrue(text(new FileInputStream(new File(main.getCacheDir(), "faktura-vat-1-03-2026.pdf"))).contains("1/03/2026"));
        main.onBackPressed();
        // Back closes the preview and shows the invoice's normal view again.
        assertEquals(View.VISIBLE + "|" + View.GONE, view.stdView.getVisibility() + "|" + view.previewView.getVisibility());
    }

    @Test
    public void shareOpensTheShareSheetWithTheProvidersUri() throws Exception {
        toolbar(R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.SEND application/pdf", share.getAction() + " " + share.getType());
        // The stream extra is the same provider Uri the viewer gets, and shared() checks it.
        assertTrue(shared(share.getParcelableExtra(Intent.EXTRA_STREAM)).contains("1/03/2026"));
    }

    private int storedStatus() throws Exception {
        return table("invoices").getJSONObject(0).getInt("status");
    }

    @Test
    public void theMailWithTheDuplicateGoesToTheOutboxAndTheInvoiceIsSent() throws Exception {
        view.sendButton.performClick();
        waitForReplies();
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        TextView address = mail.findViewById(R.id.text_email_), subject = mail.findViewById(R.id.text_subject_);
        // The mail dialog is filled in with the customer's address and a subject made of the title
        // and the number.
        assertEquals("biuro@alfa.pl|Faktura VAT 1/03/2026", address.getText() + "|" + subject.getText());
        ((CheckBox) mail.findViewById(R.id.check_copy_)).setChecked(true);
        ok(mail);
        assertEquals(main.getString(R.string.inf_send_ok), shownMessage());
        // A sent mail moves the invoice to status 1, both on screen and on the server.
        assertEquals(main.getString(R.string.status_1) + "|1", view.status.getText() + "|" + storedStatus());
        String sent = new String(Files.readAllBytes(new File(dataFolder(), "outbox").listFiles()[0].toPath()), UTF_8);
        assertTrue(sent.contains("To: biuro@alfa.pl"));
        // The PDF is the last base64 part. It starts 10 characters after the last marker (6 for
        // base64 and 4 for the two line breaks) and ends at the last boundary line.
        String pdf = sent.substring(sent.lastIndexOf("base64\r\n\r\n") + 10, sent.lastIndexOf("\r\n--"));
        // The MIME decoder skips the line breaks the encoded body is wrapped with, and the mailed
        // file is the duplicate.
        assertTrue(text(new ByteArrayInputStream(Base64.getMimeDecoder().decode(pdf))).contains("DUPLIKAT"));
    }

    @Test
    public void anEmptyAddressIsRefusedAndNothingIsSent() throws Exception {
        toolbar(R.id.action_send);
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) mail.findViewById(R.id.text_email_)).setText(" ");
        ok(mail);
        assertEquals(main.getString(R.string.err_send), shownMessage());
        String[] outbox = new File(dataFolder(), "outbox").list();
        // File.list gives null when the outbox folder was never made, so both null and an empty
        // array mean nothing was written.
        assertEquals(0, outbox == null ? 0 : outbox.length);
        // The status stays 0, both on screen and on the server.
        assertEquals(main.getString(R.string.status_0) + "|0", view.status.getText() + "|" + storedStatus());
    }
}
