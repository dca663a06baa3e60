/*
 * Rating bar whose measured width comes from a bitmap held by a BitmapHelper. Once a bitmap is
 * loaded, the width becomes one bitmap width per star, resolved against the parent's spec, while
 * the height stays as the superclass measured it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public class BitmapRatingBar extends RatingBar {

    public final BitmapHelper helper = new BitmapHelper(this);

    public BitmapRatingBar(Context context, AttributeSet attrs) {

        this(context, attrs, AppAttrs.ratingBarStyle);
    }

    public BitmapRatingBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Load attributes
        this.helper.init(attrs, defStyle);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Bitmap bitmap = helper.getBitmap();

        if (bitmap != null) {
            // Example: a 24 px bitmap and 5 stars ask for 120 px. resolveSizeAndState then caps
            // this at an AT_MOST limit or replaces it with an EXACTLY size.
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(),
                    widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
