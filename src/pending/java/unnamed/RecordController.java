package unnamed;

import android.widget.ProgressBar;

// Placeholder until issue 8 (with 9's editor part) brings src/main/java/unnamed/RecordController.java:
// only what a02_main_ and AccountHomeFragment call. Delete it then.
public class RecordController {
    public static RecordController defaultInstance = new RecordController();

    public void openInvoiceEditor(int invoiceId, boolean isCorrection, boolean isProforma, boolean openEditor, InvoiceItem2 invoice,
            int customerId, int selectedId, int productId, HostActivity context, ProgressBar progressBar) {
    }
}
