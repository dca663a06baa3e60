/*
 * Opens the file read-only, renders page 0 into a new bitmap of the requested width, and returns
 * it. Try-with-resources closes the page, renderer and descriptor in reverse order, even when
 * rendering throws.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;

/**
 * The document preview's renderer: the first page of a PDF file as a bitmap of the given width,
 * drawn by Android's android.graphics.pdf.PdfRenderer on white. A file that isn't a PDF throws
 * IOException.
 */
public class PdfRenderer {
    public Bitmap render(File file, int width) throws IOException {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                android.graphics.pdf.PdfRenderer renderer = new android.graphics.pdf.PdfRenderer(fd);
                android.graphics.pdf.PdfRenderer.Page page = renderer.openPage(0)) {
            // The height keeps the page's aspect ratio using integer math. Example: width 600 for
            // a 595x842 page gives 600*842/595 = 849.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // The bitmap is filled with white before drawing; render draws only the page's content
            // onto it.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }
}
