/*
 * Takes a photo with the system camera into a cache file, decodes it, re-encodes it as JPEG and
 * Base64, and asks the user whether to send it. takePicture starts the capture with request code
 * 11, and onActivityResult handles only that code. The dialog's confirm button hands imageBase64
 * to ScanController, whose replies come back through onResponse and onMessage. imageBase64 is the
 * state these steps share, and it also keeps the camera from opening on its own once a picture
 * exists.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Scanning a cost document: the device's camera (the capture intent) takes the picture, which is
 * shown and, once its size is confirmed, sent as a new scan (ScanController.saveScan), as the
 * home screen sends a picture from the gallery. The camera opens with the screen; the button
 * takes another picture.
 */
public class CameraFragment extends BaseFragment implements ResponseHandler {
    public ImageView photoView;
    public Button takeButton;
    /**
     * The last picture as Base64 JPEG text; this is what the confirm button sends, and
     * onActivityCreated opens the camera automatically only while it is empty.
     */
    public String imageBase64 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fx12_04_costs_cam_, container, false);
        photoView = (ImageView) view.findViewById(R.id.image_photo_);
        takeButton = (Button) view.findViewById(R.id.btn_photo_);
        takeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePicture();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored state also skips the automatic capture, so rotating the screen doesn't reopen
        // the camera.
        if (savedInstanceState == null && imageBase64.length() <= 0) takePicture();
    }

    public void takePicture() {
        try {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes into photoFile through a content URI from the provider named
            // after the package plus ".provider"; the write-permission flag lets it write there.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", photoFile()));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 11 is matched in onActivityResult to pick out this capture.
            startActivityForResult(capture, 11);
        } catch (Exception e) {
            AppController.defaultInstance.showError(getHostActivity(), getResources().getString(R.string.scan_no_camera));
        }
    }

    /** The file in the app's cache the camera writes its full-size picture into. */
    public File photoFile() {
        return new File(getContext().getCacheDir(), "scan.jpg");
    }

    /**
     * The camera writes its picture into photoFile (EXTRA_OUTPUT); the "data" extra is only a thumbnail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for another request, or a cancelled capture, leaves the shown picture and
        // imageBase64 as they were.
        if (requestCode != 11 || resultCode != Activity.RESULT_OK) return;
        Bitmap photo = BitmapFactory.decodeFile(photoFile().getPath());
        // decodeFile returns null when the file is missing or can't be decoded, so nothing is
        // shown or sent.
        if (photo == null) return;
        photoView.setImageBitmap(photo);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoding at quality 90 sets the size that is sent, independent of how large the
        // camera's own file is.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        imageBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        // The size is measured on the Base64 text, not the JPEG bytes: for example 3,145,728
        // characters give 3.0, which replaces {0} in the question after rounding to one decimal.
        double sizeMb = imageBase64.length() / (1024 * 1024.0);
        String question = getResources().getString(R.string.invoice_image_send).replace("{0}", Double.toString(FormatUtils.defaultInstance.roundTo(sizeMb, 1)));
        // Only the confirm listener sends; the other button gets null and just closes the dialog.
        AppController.defaultInstance.showMessageWithButtons(getHostActivity(), question, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ScanController.instance.saveScan(1, 0, imageBase64, getHostActivity(), CameraFragment.this);
            }
        }, null);
    }

    @Override
    public void onResponse(int id, String tag) {
        // After a reply tagged cost.save, saveScan is called again with 0, 0 and an empty image;
        // replies with other tags are ignored.
        if (tag.equals("cost.save")) ScanController.instance.saveScan(0, 0, "", getHostActivity(), this);
    }

    @Override
    public void onMessage(int id, String... params) {
        // This expects params to carry at least two values, otherwise indexing throws.
        AppController.defaultInstance.showServerMessage(id, params[0], params[1]);
    }
}
