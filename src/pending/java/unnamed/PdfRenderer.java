package unnamed;

import android.graphics.Bitmap;
import java.io.File;

// Placeholder until issue 10 writes the document preview's renderer (first page of a PDF file as
// a bitmap of the given width) in src/main/java: only what InvoiceFragment calls. Delete it then.
public class PdfRenderer {
    public Bitmap render(File file, int width) {
        return null;
    }
}
