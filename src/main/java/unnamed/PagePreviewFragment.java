/*
 * Shows a scan's bitmap and lets the user edit it in place. Rotating replaces the held bitmap with
 * a turned copy at once; cropping only toggles the view's crop mode until saving. isRotated and
 * isEdited report the two kinds of change. saveChanges encodes the result and hands it to
 * ScanController, whose reply comes back through onResponse, where the change flags are cleared.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;
import com.dradavex.pl.widgets_.imageview_ex_;

import java.io.ByteArrayOutputStream;

/**
 * The page of a scanned cost document (ScanController.onOpenResponse), zoomable. It can be
 * turned by quarter turns and cropped (the view's crop frame); Back with such a change saves the
 * page over the scan (ScanController.saveScan) instead of leaving, and the saved page closes
 * the preview.
 */
public class PagePreviewFragment extends BaseFragment implements ResponseHandler {
    public int scanId;
    public Bitmap page;
    // Degrees turned since the page was opened or saved.
    public int rotation = 0;

    public imageview_ex_ imageView;
    public Button rotateButton;
    public Button cropButton;

    public PagePreviewFragment(int scanId, Bitmap page) {
        this.scanId = scanId;
        this.page = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fx12_03_costs_prv_, container, false);
        imageView = (imageview_ex_) view.findViewById(R.id.image_page_);
        imageView.setImageBitmap(page);
        rotateButton = (Button) view.findViewById(R.id.btn_rotate_);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // The matrix's quarter turn swaps width and height, so an 800x600 page becomes
                // 600x800. Passing true filters the copy.
                page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
                imageView.setImageBitmap(page);
                // Kept modulo 360, so four turns bring rotation back to 0 and isRotated becomes
                // false again, even though the bitmap has been redrawn four times.
                rotation = (rotation + 90) % 360;
            }
        });
        cropButton = (Button) view.findViewById(R.id.btn_crop_);
        cropButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching this off discards any crop, since saveChanges crops only while the
                // flag is on.
                imageView.cropMode = !imageView.cropMode;
                imageView.invalidate();
            }
        });
        return view;
    }

    public boolean isRotated() {
        return rotation != 0;
    }

    /**
     * Reports crop mode, not whether the frame was moved, so merely opening the crop frame counts
     * as an edit.
     */
    public boolean isEdited() {
        return imageView.cropMode;
    }

    /**
     * Sends the page as it is shown (the crop frame's part when cropping and the frame is valid)
     * as a JPEG.
     */
    public void saveChanges() {
        // When extractCropRegion gives null, the whole page is saved instead, including any
        // rotation.
        Bitmap saved = isEdited() ? imageView.extractCropRegion(0) : null;
        if (saved == null) saved = page;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; Base64.DEFAULT inserts line breaks into the encoded text.
        saved.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The first argument is 1 here. onResponse makes a second call with 0 and an empty string,
        // and goes on only when that returns 1 or more.
        ScanController.instance.saveScan(1, scanId, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT),
                getHostActivity(), this);
    }

    @Override
    public void onResponse(int id, String tag) {
        // Other tags are ignored, and because && short-circuits, the check call runs only for
        // "cost.save".
        if (tag.equals("cost.save") && ScanController.instance.saveScan(0, scanId, "", getHostActivity(), this) >= 1) {
            // With both flags cleared, isRotated and isEdited report false until the next change.
            rotation = 0;
            imageView.cropMode = false;
            AppController.defaultInstance.showFragment(this);
        }
    }

    @Override
    public void onMessage(int id, String... params) {
        // params must hold at least two values; fewer throws ArrayIndexOutOfBoundsException.
        AppController.defaultInstance.showServerMessage(id, params[0], params[1]);
    }
}
