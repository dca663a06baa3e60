/*
 * Reads the progressDrawable attribute from a rating bar's XML attributes and default style, and
 * keeps its bitmap when that drawable is a BitmapDrawable, otherwise null. init must run before
 * getBitmap returns anything; until then bitmap is null.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Finds the star bitmap of a rating bar: its progress drawable, when that is a bitmap.
 */
public class BitmapHelper {
    public final RatingBar view;
    public Bitmap bitmap;

    public BitmapHelper(RatingBar view) {
        this.view = view;
    }

    public void init(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.progressDrawable }, defStyle, 0);
        Drawable drawable = typedArray.getDrawable(0);
        // The drawable is taken out before recycle because a TypedArray must not be read after it
        // is recycled.
        typedArray.recycle();
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
