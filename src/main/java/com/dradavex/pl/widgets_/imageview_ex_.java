/*
 * Shows a bitmap through a scale-and-translate Matrix, and lets the user pan it with one finger,
 * pinch-zoom it with two, and double-tap to animate the zoom between the fitted scale and
 * maxScale. After a pan or pinch ends, clampImage pulls an image that has moved too far off-view
 * back with a stepped Handler animation. In crop mode the view keeps four corner points in bitmap
 * pixel coordinates and maps them to the screen on each draw. The user can drag corners or side
 * midpoints while a magnifier loupe is shown, and extractCropRegion warps that quadrilateral into
 * a new bitmap. imageMatrix is the real transform; translateX, translateY and currentScale are
 * cached copies that are re-read from it after each change, and the crop and loupe code depends on
 * them being current.
 */
package com.dradavex.pl.widgets_;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.FormatUtils;

public class imageview_ex_ extends View {
    /**
     * Klasa podstawowa do obsługi kadrowania obrazu
     */

    public float density;
    /**
     * Assigned only in initView, and only outside edit mode; it is later cast to Activity for the
     * dp conversions used by the loupe.
     */
    public Context context;

    public Bitmap photoBitmap = null;      //bitmapa wybranego zdjęcia
    public int widthDivisor=1;
    public int heightDivisor=1;
    public int viewWidth;      //podstawowa szerokość widoku
    public int viewHeight;     //podstawowa wysokość widoku
    /**
     * Mirrors the matrix's MSCALE_X and is used to turn view coordinates into bitmap coordinates
     * as (x - translateX) / currentScale; this works because the matrix only ever gets uniform
     * scales and translations.
     */
    public float currentScale;     //aktualny stopień powiększenia: 1 = 1:1;
    /**
     * Lower bound for pinch zoom and for clampImage, and the double-tap target when already at
     * maxScale; it is 1 when defaultScale is non-zero.
     */
    public float fitScale;        //takie powiększenie, że wypełnia całą wysokość lub szerokość widoku;

    /**
     * Maps bitmap pixels to view pixels, both for drawing the photo and for mapping cropPoints
     * onto the screen.
     */
    public Matrix imageMatrix = new Matrix();   // typ macierzy dla obrazu
    /**
     * Snapshot taken when a drag or pinch starts; each move restores it and applies the total
     * offset or ratio since then, so per-event rounding does not accumulate.
     */
    public Matrix savedMatrix = new Matrix();     // typ macierzy dla tymczasowych operacji

    /**
     * Also serves as the paint for the photo itself in onDraw, so the alpha of the colour given to
     * setBgColor affects how the photo is drawn.
     */
    public Paint bgPaint;      //paint tła

    // przesunięcie obrazu względem lewej i górnej krawędzi widoku
    public float translateX,  translateY;

    /**
     * Receives every touch event first; only a double tap consumes events, so all other input
     * falls through to onTouchEvent.
     */
    public GestureDetector gestureDetector;
    /**
     * 0 fits the bitmap to the view; any other value shows it at 1:1 and centred.
     */
    public int defaultScale;

    /**  =================================== KADROWANIE =============================  **/
    public boolean cropMode = false;    //czy zezwolić na kadrowanie
    public float cropMargin = 20f;
    /**
     * Four x,y pairs in bitmap pixels, going around the quadrilateral p1, p2, p3, p4;
     * setImageBitmap sets them as top-left, top-right, bottom-right, bottom-left.
     */
    public float[] cropPoints = new float[8];
    /**
     * Copy of cropPoints taken at each ACTION_DOWN; a side drag adds the finger offset to these
     * values, not to the live ones.
     */
    public float[] savedCropPoints = new float[8];
    /**
     * In screen pixels (20dp): the hit radius for crop markers, and twice the drawn marker radius.
     */
    public Float touchRadius = 0f;   //czułość przy stukaniu w kadr punktu
    /**
     * Values 1-4 pick corners and 5-8 pick side midpoints, as returned by hitTestCropPoint.
     */
    public int selectedPoint = 0;      //tymczasowa informacja o wybranym punkcie kadrowania przy ACTION_DOWN (0: nie wybrano)
    /**=================================================================** */

    public imageview_ex_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored but not read by the shown code; the dp conversions go through FormatUtils
        // instead.
        density = context.getResources().getDisplayMetrics().density;
        initPaint();    //inicjalizacja paintów
        gestureDetector = new GestureDetector(new GestureListener());
        defaultScale = 0;

        initView(context);
    }

    /**
     * Takes effect on the next invalidate; it also sets the disc behind the loupe and the fill
     * colour of the loupe bitmap.
     */
    public void setBgColor(int color)
    {
        bgPaint.setColor(color);
    }


    /**
     * Read only when setImageBitmap or onSizeChanged rebuilds the matrix, so set it before the
     * bitmap is loaded.
     */
    public void setDefaultScale(int _default)
    {
        defaultScale = _default;
    }

    public final void initPaint() {
        bgPaint = new Paint();
    }


    /**
     * In edit mode it returns before the Activity cast, so a layout preview does not fail; context
     * then stays null, which is harmless there because no bitmap is ever set.
     */
    public final void initView(Context _context) {
        if (isInEditMode()) return;

        context = _context;

        // A ClassCastException is thrown if the view is inflated with a context that is not an
        // Activity.
        Activity act = (Activity) context;

        touchRadius = (float) FormatUtils.instance.dpToPx(act, 20);

        // The corners stay at the origin until setImageBitmap places a real square.
        cropPoints[0] = 0f;
        cropPoints[1] = 0f;
        cropPoints[2] = 0f;
        cropPoints[3] = 0f;
        cropPoints[4] = 0f;
        cropPoints[5] = 0f;
        cropPoints[6] = 0f;
        cropPoints[7] = 0f;
    }


    public int touchMode = 0;  //0: tryb NONE; 1: tryb DRAG; 2: tryb ZOOM;
    /**
     * Upper bound for pinch zoom and the target of a double tap when the image is not already at
     * it.
     */
    public float maxScale = 8.0f;
    public float zoomSpeed = 0.2f;
    public boolean animating = false;      //czy trwa animacja obrazu?
    public float boundaryRatio = 0.5f;
    public float zoomLimit = 25.0f;
    public float pinchStartDistance = 1f;  //początkowa odległosć pomiędzy dwoma kciukami gdy DRUGI KCIUK ZAŁOŻONY
    /**
     * Midpoint between the two fingers at ACTION_POINTER_DOWN; it stays the zoom pivot for the
     * whole pinch, even if the fingers drift.
     */
    public PointF pinchCenter = new PointF();
    public PointF downPoint = new PointF();    //punkt pierwszego dotknięcia

    /**
     * set bitmap, and reset all params
     */
    public void setImageBitmap(Bitmap _bitmap) {
        // A null argument leaves the previous bitmap, matrix and crop points unchanged.
        if(_bitmap == null)
        {
            Log.d("imageview_ex_","bitmap is null");
            return;
        }
        photoBitmap = _bitmap;
        // Before the first layout pass these are 0, which gives a scale of 0 below; onSizeChanged
        // later rebuilds the matrix from the stored bitmap, but the crop square stays as computed
        // here.
        viewWidth = getWidth();
        viewHeight = getHeight();
        int bitmap_w = photoBitmap.getWidth();
        int bitmap_h = photoBitmap.getHeight();

        imageMatrix.reset();

        // With defaultScale 0, an image of wider proportions than the view is fitted to the width
        // and centred vertically. Example: 2000x1000 in a 1000x1500 view gives scale 0.5 and a top
        // margin of (1500 - 500) / 2 = 500.
        if(defaultScale==0){
            //skalowanie od razu do rozmiaru ekranu
            if ((long) bitmap_w * viewHeight > (long) bitmap_h * viewWidth) { //jeśli jest szersze niż widok, dopasuj szerokość do widoku
                //wysokość wycentruj
                float scale = (float) viewWidth / (float) photoBitmap.getWidth();
                // The test above compares bitmap_w/bitmap_h with viewWidth/viewHeight by
                // cross-multiplying in long, which avoids both division and int overflow; a tie
                // takes the height-fit branch.
                int marginTop = (viewHeight - (int) (bitmap_h * scale)) / 2;
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(0, marginTop);
                translateX = 0;
                translateY = marginTop;
                currentScale = scale;
                fitScale = scale;
            } else {          //Bitmapa jest węższa, zatem dopasuj wysokość do widoku
                // Example: 1000x2000 in a 1000x1500 view gives scale 0.75, a drawn width of 750
                // and marginLeft (1000 - 750) / 2 = 125.
                float scale = (float) viewHeight / (float) photoBitmap.getHeight();
                int marginLeft = (viewWidth - (int) (bitmap_w * scale)) / 2;
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(marginLeft, 0);
                translateX = marginLeft;
                translateY = 0;
                currentScale = scale;
                fitScale = scale;
            }

        }
        else{
            //wycentrowanie bez skalowania
            if (photoBitmap.getWidth() > viewWidth) {
                // A bitmap wider than the view is pinned to the left edge; it is centred
                // vertically only when it fits in height, otherwise it is top-aligned. Example:
                // 1200x400 in 1000x1000 gives marginTop 300.
                int marginTop = 0;
                if(photoBitmap.getHeight()>viewHeight)
                    marginTop=0; //dostosuj zawijanie do wysokosci
                else
                    marginTop = (viewHeight - bitmap_h) / 2; //wysrodkuj

                // On a reset matrix this is just a translation, so the bitmap is drawn 1:1.
                imageMatrix.postTranslate(0, marginTop);
                translateX = 0;
                translateY = marginTop;
                currentScale = 1f;
                fitScale = 1f;
            } else {
                // Example: a 600-wide bitmap in a 1000-wide view gives marginLeft 200.
                int marginLeft = (viewWidth - bitmap_w) / 2;
                int marginTop = 0;
                if(photoBitmap.getHeight()>viewHeight)
                    marginTop=0; //dostosuj zawijanie do wysokosci
                else
                    marginTop = (viewHeight - bitmap_h) / 2; //wysrodkuj
                imageMatrix.postTranslate(marginLeft, marginTop);
                translateX = marginLeft;
                translateY = marginTop;
                currentScale = 1f;
                fitScale = 1f;
            }
        }

        int imageWidth = photoBitmap.getWidth();
        int imageHeight = photoBitmap.getHeight();

        // Ustaw punkty kadrowania w obrębie obrazu
        float newMaxDisplacement = touchRadius * currentScale;

        // newMaxDisplacement starts as the touch radius times the fit scale; the checks below cap
        // it at the bitmap's width and height and keep it from going negative.
        if(imageWidth<=newMaxDisplacement) //jeśli punkt przekracza szerokość bitmapy
            newMaxDisplacement=imageWidth;
        if(imageHeight<=newMaxDisplacement) //jeśli punkt przekracza wysokość bitmapy
            newMaxDisplacement=imageHeight;

        if(newMaxDisplacement<=0f)
            newMaxDisplacement=0f;

        // Określ środek obrazu
        int adjustedCropX = (int) Math.round(imageWidth * 0.5);
        int adjustedCropY = (int) Math.round(imageHeight * 0.5);

        // The side of the starting square is the bitmap width less that margin, capped at the
        // height, and half of it is the half-side. Example: 2000x1000, touchRadius 60, scale 0.5
        // gives a margin of 30, a side of 1970 capped to 1000, half-side 500 and centre (1000,
        // 500), so the corners are (500,0), (1500,0), (1500,1000), (500,1000).
        int adjustedCropWidth = imageWidth - Math.round(newMaxDisplacement);
        if(imageHeight<=adjustedCropWidth)
            adjustedCropWidth = imageHeight;
        int adjustedCropHeight = (int) Math.round((float) adjustedCropWidth * 0.5);

        // The floor of 100 makes the square at least 200 bitmap pixels wide, even on a bitmap that
        // is smaller than that.
        if(adjustedCropHeight<=100)
            adjustedCropHeight=100;

        // Corner order is top-left, top-right, bottom-right, bottom-left; with y pointing down
        // this runs clockwise on screen, and hitTestCropPoint and moveCropPoint rely on it.
        cropPoints[0] = adjustedCropX - adjustedCropHeight;
        cropPoints[1] = adjustedCropY -adjustedCropHeight;
        cropPoints[2] = adjustedCropX + adjustedCropHeight;
        cropPoints[3] = adjustedCropY -adjustedCropHeight;
        cropPoints[4] = adjustedCropX + adjustedCropHeight;
        cropPoints[5] = adjustedCropY + adjustedCropHeight;
        cropPoints[6] = adjustedCropX - adjustedCropHeight;
        cropPoints[7] = adjustedCropY + adjustedCropHeight;

        invalidate();

    }

    /**
     * Computes the unsigned interior angle at each corner from its two neighbours and accepts the
     * crop only if all four exceed 60 degrees; a rectangle gives 90 at each corner. If two corners
     * coincide, the division in angleAt yields NaN, every comparison fails, and the crop is
     * invalid.
     */
    public final boolean isCropValid()
    {
        PointF p1 = new PointF(cropPoints[0], cropPoints[1]);
        PointF p2 = new PointF(cropPoints[2], cropPoints[3]);
        PointF p3 = new PointF(cropPoints[4], cropPoints[5]);
        PointF p4 = new PointF(cropPoints[6], cropPoints[7]);

        float a1 = angleAt(p4, p1, p2);  //   p1 -> p2 .p4
        float a2 = angleAt(p1, p2, p3);  //   p2 -> p3 .p1
        float a3 = angleAt(p2, p3, p4);  //   p3 -> p4 .p2
        float a4 = angleAt(p3, p4, p1);  //   p4 -> p1 .p3

        Log.i("a1-4===",Float.toString(a1)+"/"+Float.toString(a2)+"/"+Float.toString(a3)+"/"+Float.toString(a4)+"/");

        if( a1 > 60 && a2 > 60 && a3 > 60 && a4 > 60)
            return true;
        else
            return false;
    }

    /**
     * Finds the angle at B by the law of cosines, from the three side lengths, giving degrees in
     * 0-180. Example: A(0,0), B(1,0), C(1,1) gives AB=1, BC=1, AC=√2, so cosB = (1 + 1 - 2) / 2 =
     * 0 and the angle is 90.
     */
    public final float angleAt(PointF A, PointF B, PointF C) {
        // Oblicz długości boków trójkąta ABC
        double AB = Math.sqrt(Math.pow(B.x - A.x, 2) + Math.pow(B.y - A.y, 2));
        double BC = Math.sqrt(Math.pow(B.x - C.x, 2) + Math.pow(B.y - C.y, 2));
        double AC = Math.sqrt(Math.pow(C.x - A.x, 2) + Math.pow(C.y - A.y, 2));

        // Oblicz wartość cos kąta przy B
        double cosB = (BC * BC + AB * AB - AC * AC) / (BC * 2 * AB);

        // Przelicz kąt na stopnie
        double angleB_deg =  Math.toDegrees(Math.acos(cosB));

        return (float) angleB_deg;

    }

    /**
     * Gives the direction from p1 to p2 in degrees in [0, 360), in view coordinates where y points
     * down. Example: p2 directly above p1 gives atan2(-1, 0) = -90, which becomes 270.
     */
    public float angleBetween(PointF p1, PointF p2) {
        float deltaX = p2.x - p1.x;
        float deltaY = p2.y - p1.y;
        float angleInDegrees = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
        if (angleInDegrees < 0) {
            angleInDegrees += 360;
        }

        return angleInDegrees;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The size is recorded even with no bitmap, because clampImage and the fit code read these
        // fields.
        viewWidth = w;
        viewHeight = h;

        if (photoBitmap == null)
            return;

        int bitmap_h = photoBitmap.getHeight();
        int bitmap_w = photoBitmap.getWidth();

        imageMatrix.reset();

        if(defaultScale==0){
            //skalowanie od razu do rozmiaru ekranu
            if ((long) bitmap_w * viewHeight > (long) bitmap_h * viewWidth) { //jeśli jest szersze niż widok, dopasuj szerokość do widoku
                int marginTop = 0;

                //wysokość wycentruj
                float scale = (float) viewWidth / (float) bitmap_w;
                marginTop = (viewHeight - (int) (bitmap_h * scale)) / 2;
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(0, marginTop);
                translateX = 0;
                translateY = marginTop;
                currentScale = scale;
                fitScale = scale;
            } else {          //Bitmapa jest węższa, zatem dopasuj wysokość do widoku
                int marginLeft = 0;
                int marginTop = 0;
                float scale = (float) viewHeight / (float) bitmap_h;
                marginLeft = (viewWidth - (int) (bitmap_w * scale)) / 2;
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(marginLeft, 0);
                translateX = marginLeft;
                translateY = marginTop;
                currentScale = scale;
                fitScale = scale;
            }

        }
        else{
            //wycentrowanie bez skalowania
            if (bitmap_w > viewWidth) {
                // In this branch a bitmap taller than the view gets a negative marginTop and is
                // centred, whereas setImageBitmap top-aligns it.
                int marginTop = (viewHeight - bitmap_h) / 2; //wysrodkuj

                imageMatrix.postTranslate(0, marginTop);
                translateX = 0;
                translateY = marginTop;
                currentScale = 1f;
                fitScale = 1f;
            } else {
                // This branch centres horizontally only; the bitmap keeps its top at 0.
                int marginLeft = (viewWidth - bitmap_w) / 2;
                int marginTop = 0;
                imageMatrix.postTranslate(marginLeft, 0);
                translateX = marginLeft;
                translateY = marginTop;
                currentScale = 1f;
                fitScale = 1f;
            }
        }

        invalidate();
    }


    /**
     * Each frame moves the matrix 30% of the remaining gap toward targetX/targetY and reposts
     * itself after 25 ms, so a 100 px gap shrinks to 70, 49, 34.3 and so on. The stop test uses
     * translateX and translateY as read on the previous frame, one step behind the matrix; the
     * final branch re-reads the matrix and adds the exact remainder, so the image lands exactly on
     * the target.
     */
    public Runnable snapBackRunnable = new Runnable() //obraz wraca w obszar widoku
    {
        @Override
        public void run() {
            float[] values = new float[9];
            if (Math.abs(targetX - translateX) < 5
                    && Math.abs(targetY - translateY) < 5
            )     //powrót do pozycji docelowych zakończony
            {
                animating = false;
                // Drops any duplicate post so that only one animation loop survives.
                handler.removeCallbacks(snapBackRunnable);
                imageMatrix.getValues(values);
                currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
                translateX = values[Matrix.MTRANS_X];   //bierzemy od lewej krawędzi ekranu
                translateY = values[Matrix.MTRANS_Y];
                //aktualizuj różnice
                float diffX = targetX - translateX;
                float diffY = targetY - translateY;
                imageMatrix.postTranslate(diffX, diffY);
            } else  //odsuń w stronę obszaru widoku
            {
                // While this is true, onTouchEvent and onDoubleTap ignore input, so a drag cannot
                // fight the animation.
                animating = true;
                imageMatrix.getValues(values);
                currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
                translateX = values[Matrix.MTRANS_X];   //bierzemy od lewej krawędzi ekranu
                translateY = values[Matrix.MTRANS_Y];
                float diffX = (targetX - translateX) * 0.3f;
                float diffY = (targetY - translateY) * 0.3f;
                imageMatrix.postTranslate(diffX, diffY);
                handler.postDelayed(this, 25);
            }
            invalidate();
        }
    };

    /**
     * Target value for the matrix's MTRANS_X, set by clampImage before it posts snapBackRunnable.
     */
    public float targetX;      //docelowa pozycja X (liniowa)
    public float targetY;      //docelowa pozycja Y (liniowa)

    /**
     * Created with the view, so it uses the looper of the thread that constructs the view; both
     * runnables change the matrix and call invalidate on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Eases currentScale toward targetScale around the fixed pivot, applying each frame's factor
     * both to the matrix and to currentScale so they stay in step. Zoom-in factor: 1 + 0.2·(ratio
     * - 1); from 1 to 8 that is 2.4, then about 3.52, and so on. Zoom-out factor: 0.5 + 0.5·ratio;
     * from 8 to 1 it gives 4.5, then about 2.75. Once the remaining ratio is within 5%, the rest
     * is applied exactly and clampImage runs.
     */
    public Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            float difScale = targetScale / currentScale;    //różnica miedzy aktualnym powiekszeniem, a docelowym
            float diffBetweenScales = difScale - 1f;
            if (Math.abs(diffBetweenScales) > 0.05) //powiększ
            {
                animating = true;
                if (targetScale > currentScale) //powiększ
                {
                    scaleFactor = 1f + (diffBetweenScales * 0.2f);
                    currentScale *= scaleFactor;
                    if (currentScale > targetScale) {
                        currentScale /= scaleFactor;
                        scaleFactor = 1f;
                    }
                } else     //pomniejsz do zadanej wielkości
                {
                    scaleFactor = 1f - (1f - difScale) * 0.5f;
                    currentScale *= scaleFactor;
                    if (currentScale < targetScale)     //korekcja pomniejszenia
                    {
                        currentScale /= scaleFactor;
                        scaleFactor = 1f;
                    }
                }
                //skaluj bazując na punkcie pivotX i pivotY
                if (scaleFactor != 1f){
                    imageMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
                    // Reposts after 15 ms; the early return skips the final snap until the ratio
                    // is close enough.
                    handler.postDelayed(zoomRunnable, 15);
                    invalidate();
                    return;
                }
                animating = false;
                scaleFactor = 1f;
                // Applies whatever ratio is left, so the matrix ends exactly at targetScale before
                // currentScale is set to it.
                imageMatrix.postScale(targetScale / currentScale, targetScale / currentScale, pivotX, pivotY);
            } else     //koniec animacji
            {
                animating = false;
                scaleFactor = 1f;
                //pivotX, pivotY zostają bez zmian
                imageMatrix.postScale(targetScale / currentScale, targetScale / currentScale, pivotX, pivotY);
            }
            currentScale = targetScale;
            handler.removeCallbacks(zoomRunnable);
            invalidate();
            // After a zoom out, this can also start snapBackRunnable if the image now sits too far
            // off-view.
            clampImage();
        }
    };

    /**
     * View coordinates of the double tap; that point stays fixed on screen for the whole zoom
     * animation.
     */
    public float pivotX, pivotY;   //punkt, na którym zbazowana jest pozycja zmiany powiększenia
    public float targetScale;
    public float scaleFactor;
    public float scaleRatio;

    /**
     * First restores the zoom instantly to at least fitScale, about the view centre. It then
     * checks that at least 100 px (distanceValue) of the scaled image stays inside the view on
     * every side, and if not, it sets the target and starts snapBackRunnable after 100 ms.
     * Example: image 2000 px wide on screen, translateX -1950 < -(2000 - 100) gives targetX -1900;
     * in a 1000-wide view, translateX 950 > 900 gives targetX 900.
     */
    public final void clampImage() {
        if (photoBitmap == null) return;

        float[] values = new float[9];
        imageMatrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę

        if(currentScale<fitScale)
        {
            float factor = fitScale / currentScale;
            // viewWidth / 2 is integer division, so an odd width puts the centre half a pixel to
            // the left.
            float centerX = (viewWidth) / 2;
            float centerY = (viewHeight) / 2;
            imageMatrix.postScale(factor, factor, centerX, centerY);
            invalidate();
        }


        // Re-read because the optional rescale above changed both scale and translation.
        imageMatrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
        translateX = values[Matrix.MTRANS_X];   //bierzemy od lewej krawędzi ekranu
        translateY = values[Matrix.MTRANS_Y];

        //SPRAWDŹ POZYCJĘ
        int imageWidth;
        int imageHeight;

        // Size of the image on screen, truncated to whole pixels.
        imageWidth = (int) (photoBitmap.getWidth() * currentScale);
        imageHeight = (int) (photoBitmap.getHeight() * currentScale);

        float distanceValue = 100;

        boolean x = false,
                y = false;

        //CZY OBRAZ WYCHODZI DUŻO POZA LEWĄ KRAWĘDŹ
        if (translateX < -(imageWidth - distanceValue))
        {
            targetX = -(imageWidth - distanceValue);
            x = true;
        }

        //CZY OBRAZ WYCHODZI DUŻO POZA GÓRNĄ KRAWĘDŹ
        if (translateY < -(imageHeight - distanceValue))
        {
            targetY = -(imageHeight - distanceValue);
            y = true;
        }


        //CZY OBRAZ WYCHODZI DUŻO POZA PRAWĄ KRAWĘDŹ
        if (translateX > (viewWidth - distanceValue))
        {
            targetX = (viewWidth - distanceValue);
            x = true;
        }

        //CZY OBRAZ WYCHODZI DUŻO POZA DOLNĄ KRAWĘDŹ
        if (translateY > (viewHeight - distanceValue))
        {
            targetY = (viewHeight - distanceValue);
            y = true;
        }

        if (x || y) //jeśli trzeba, uruchom animację powrotu
        {
            // An axis that is within bounds targets its current position, so only the
            // out-of-bounds axis moves.
            if (!y) targetY = translateY;
            if (!x) targetX = translateX;
            animating = true;
            // Removing the pending post first means repeated clamps restart a single loop instead
            // of stacking several.
            handler.removeCallbacks(snapBackRunnable);
            handler.postDelayed(snapBackRunnable, 100);
        }

    }

    public int getDefaultScale() {
        return defaultScale;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false lets a plain ACTION_DOWN reach onTouchEvent's own handling; a double
            // tap returns true, so onTouchEvent returns early and that second down is not taken as
            // a drag or crop hit.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {     //obsługa podwójnego uderzenia palcem (MAX -> *1 ; *n; *1; *n...)
            // A tap during an animation is consumed but changes nothing.
            if (animating) return true;

            scaleFactor = 1f;
            animating = true;

            pivotX = e.getX();  //pobierz punkt uderzenia
            pivotY = e.getY();

            //sprawdź czy obraz nie jest już powiększony do maksimum
            if (Math.abs(currentScale - maxScale) > 0.1)    //jeśli nie jest, powiększ do wartości docelowej
                targetScale = maxScale;
            else targetScale = fitScale;
            // The ratio between target and current scale.
            scaleRatio = targetScale / currentScale;    //docelowe powiększenie
            //usuń wystąpienia w handlerze
            handler.removeCallbacks(zoomRunnable);
            // The first frame runs on the next looper pass, and later frames post themselves.
            handler.post(zoomRunnable);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Defers to the default handler, so a fling gets no special treatment.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public void redraw()
    {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = photoBitmap;
        if (bitmap == null || canvas == null)
            return;

        // The photo is drawn through imageMatrix with bgPaint; nothing is painted behind it, so
        // any uncovered area shows whatever is under the view.
        canvas.drawBitmap(bitmap, imageMatrix, bgPaint);

        if (!cropMode)
            return;

        // Markers are half the hit radius, so a touch can land a little outside the drawn circle
        // and still select it.
        float pointRadius = touchRadius / 2f;
        float[] crop = new float[8];
        // Crop points are stored in bitmap pixels and mapped to view coordinates each frame, so
        // the frame follows pan and zoom.
        imageMatrix.mapPoints(crop, cropPoints);

        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        // The frame colour also tells the user whether isCropValid would let extractCropRegion
        // produce a bitmap.
        int frameColor = isCropValid() ? Color.argb(200, 35, 198, 200) : Color.argb(200, 255, 150, 0);
        paint.setColor(frameColor);

        // ramka kadru
        canvas.drawLine(crop[0], crop[1], crop[2], crop[3], paint);
        canvas.drawLine(crop[2], crop[3], crop[4], crop[5], paint);
        canvas.drawLine(crop[4], crop[5], crop[6], crop[7], paint);
        canvas.drawLine(crop[6], crop[7], crop[0], crop[1], paint);

        // wypełnienie znaczników narożników i środków boków
        paint.setColor(Color.argb(200, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        // The last four circles mark the side midpoints, the same positions that hitTestCropPoint
        // tests as points 5-8.
        canvas.drawCircle(crop[0], crop[1], pointRadius, paint);
        canvas.drawCircle(crop[2], crop[3], pointRadius, paint);
        canvas.drawCircle(crop[4], crop[5], pointRadius, paint);
        canvas.drawCircle(crop[6], crop[7], pointRadius, paint);
        canvas.drawCircle((crop[0] + crop[2]) / 2f, (crop[1] + crop[3]) / 2f, pointRadius, paint);
        canvas.drawCircle((crop[2] + crop[4]) / 2f, (crop[3] + crop[5]) / 2f, pointRadius, paint);
        canvas.drawCircle((crop[4] + crop[6]) / 2f, (crop[5] + crop[7]) / 2f, pointRadius, paint);
        canvas.drawCircle((crop[6] + crop[0]) / 2f, (crop[7] + crop[1]) / 2f, pointRadius, paint);

        // obwódki znaczników
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(crop[0], crop[1], pointRadius, paint);
        canvas.drawCircle(crop[2], crop[3], pointRadius, paint);
        canvas.drawCircle(crop[4], crop[5], pointRadius, paint);
        canvas.drawCircle(crop[6], crop[7], pointRadius, paint);
        canvas.drawCircle((crop[0] + crop[2]) / 2f, (crop[1] + crop[3]) / 2f, pointRadius, paint);
        canvas.drawCircle((crop[2] + crop[4]) / 2f, (crop[3] + crop[5]) / 2f, pointRadius, paint);
        canvas.drawCircle((crop[4] + crop[6]) / 2f, (crop[5] + crop[7]) / 2f, pointRadius, paint);
        canvas.drawCircle((crop[6] + crop[0]) / 2f, (crop[7] + crop[1]) / 2f, pointRadius, paint);

        // The loupe is shown only while a crop marker is held; selectedPoint is reset on
        // ACTION_UP.
        if (selectedPoint >= 1) {
            // lupa z powiększonym fragmentem pod palcem
            Activity activity = (Activity) context;
            // 50dp in pixels; the loupe bitmap is this many pixels across and toCircleBitmap
            // scales it to twice that.
            float loupeRadius = FormatUtils.instance.dpToPx(activity, 50);
            // The coloured cross runs from 0.75 to 1.25 radii, a short mark around the loupe
            // centre.
            float crossStart = (float) (0.75 * loupeRadius);
            float crossEnd = (float) (1.25 * loupeRadius);
            int loupeSize = (int) loupeRadius;
            int width = photoBitmap.getWidth();
            int height = photoBitmap.getHeight();
            float screenWidth = (float) ((float) FormatUtils.instance.getScreenWidth(activity) * 1.0);
            FormatUtils.instance.getScreenWidth(activity);
            // The sampled square is 100dp / currentScale / 2 bitmap pixels, and it fills a
            // 100dp-wide disc, so the loupe always magnifies to twice the current zoom. Example:
            // at density 3 and scale 0.5, 300 bitmap px fill 300 screen px, which is 1:1 against a
            // view showing 0.5.
            int sampleSize = (int) (FormatUtils.instance.dpToPx(activity, 100) / currentScale / 2f);
            Log.i("bS=", Integer.toString(sampleSize));

            // punkt dotknięcia we współrzędnych bitmapy
            int sourceX = (int) ((currentTouchX - translateX) / currentScale);
            int sourceY = (int) ((currentTouchY - translateY) / currentScale);
            if (sourceX <= 0) sourceX = 0;
            if (sourceY <= 0) sourceY = 0;
            if (sourceX >= width) sourceX = width;
            if (sourceY >= height) sourceY = height;
            int halfSample = sampleSize / 2;
            int left = sourceX - halfSample;
            int top = sourceY - halfSample;

            // A new bitmap is allocated on every frame while the point is held.
            Bitmap loupeBitmap = Bitmap.createBitmap(loupeSize, loupeSize, Bitmap.Config.ARGB_8888);
            Canvas loupeCanvas = new Canvas(loupeBitmap);
            Rect sourceRect = new Rect(left, top, left + sampleSize, sampleSize + top);
            Rect targetRect = new Rect(0, 0, loupeSize, loupeSize);
            paint.setColor(bgPaint.getColor());
            paint.setStyle(Paint.Style.FILL);
            // The background fill shows wherever the sample square extends past the bitmap's
            // edges.
            loupeCanvas.drawRect(targetRect, paint);
            loupeCanvas.drawBitmap(photoBitmap, sourceRect, targetRect, null);
            paint.setStyle(Paint.Style.STROKE);
            Bitmap circleLoupe = toCircleBitmap(loupeBitmap, loupeRadius);

            // If the finger is inside the top-left square of side 2.5 radii, the loupe moves to
            // the top-right corner so the finger does not cover it. Example: a radius of 150 px
            // gives a 375x375 zone.
            double edge = loupeRadius * 2.5 + 0.0;
            if (currentTouchX <= edge && currentTouchY <= edge) {
                // palec w lewym górnym rogu: lupa w prawym górnym rogu
                float centerX = screenWidth - loupeRadius - 5f;
                float centerY = loupeRadius + 5f;
                // The disc behind the loupe fills the transparent corners of the clipped circle.
                canvas.drawCircle(centerX, centerY, loupeRadius, bgPaint);
                float diameter = loupeRadius * 2f;
                float leftX = screenWidth - diameter - 5f;
                canvas.drawBitmap(circleLoupe, leftX, 5f, bgPaint);
                paint.setStrokeWidth(3f);
                paint.setColor(frameColor);
                canvas.drawLine(leftX + crossStart, centerY, leftX + crossEnd, centerY, paint);
                float crossX = leftX + loupeRadius;
                canvas.drawLine(crossX, crossStart + 5f, crossX, crossEnd + 5f, paint);
                paint.setStrokeWidth(1f);
                // Thin dark lines span the full diameter as a crosshair behind the coloured centre
                // mark.
                paint.setColor(Color.argb(200, 0, 0, 0));
                canvas.drawLine(centerX, 5f, centerX, diameter + 5f, paint);
                canvas.drawLine(leftX, centerY, screenWidth - 5f, centerY, paint);
                paint.setStrokeWidth(5f);
                paint.setColor(frameColor);
                // The thick ring in the frame colour repeats the valid or invalid state around the
                // loupe.
                canvas.drawCircle(centerX, centerY, loupeRadius, paint);
            } else {
                // lupa w lewym górnym rogu
                float center = loupeRadius + 5f;
                canvas.drawCircle(center, center, loupeRadius, bgPaint);
                canvas.drawBitmap(circleLoupe, 5f, 5f, bgPaint);
                paint.setStrokeWidth(3f);
                paint.setColor(frameColor);
                float crossFrom = crossStart + 5f;
                float crossTo = crossEnd + 5f;
                canvas.drawLine(crossFrom, center, crossTo, center, paint);
                canvas.drawLine(center, crossFrom, center, crossTo, paint);
                paint.setStrokeWidth(1f);
                paint.setColor(Color.argb(200, 0, 0, 0));
                float end = loupeRadius * 2f + 5f;
                canvas.drawLine(center, 5f, center, end, paint);
                canvas.drawLine(5f, center, end, center, paint);
                paint.setStrokeWidth(5f);
                paint.setColor(frameColor);
                canvas.drawCircle(center, center, loupeRadius, paint);
            }
        }
    }

    /**
     * Runs in order: the gesture detector, then the animation lock, then a dispatch on the masked
     * action. heldPoint is read before ACTION_DOWN overwrites selectedPoint, so MOVE and UP act on
     * the marker chosen at the most recent down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (gestureDetector.onTouchEvent(event))
            return true;

        if (animating) return true;

        float x = event.getX();
        float y = event.getY();

        int heldPoint = selectedPoint;

        float[] values = new float[9];

        // Masking strips the pointer index, so secondary pointer events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   //palec na ekranie
                downX = x;
                downY = y;
                currentTouchX = x;
                currentTouchY = y;
                // This returns 0 outside crop mode, so the touch always becomes a pan.
                selectedPoint = hitTestCropPoint(x, y);
                // Snapshot needed by moveCropPoint's side drags, which offset from these values.
                saveCropPoints();
                if (selectedPoint>0 || animating){ //kliknięto w jakiś ze znaczników
                    break;
                }
                savedMatrix.set(imageMatrix);
                downPoint.set(x, y);  //miejsce pierwszego dotknięcia
                touchMode = 1;  // tryb DRAG
                break;

            case MotionEvent.ACTION_POINTER_DOWN:   //dwa kciuki na ekranie
                // Pinch is ignored while a crop marker is held, so a second finger cannot zoom
                // under a dragged point.
                if(heldPoint>0)
                    break;
                pinchStartDistance = pointerDistance(event);
                // A start distance of 10 px or less is rejected, because dividing by a tiny
                // distance later would give huge ratios.
                if (pinchStartDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    setMidpoint(pinchCenter, event);
                    touchMode = 2;  // tryb PINCH TO ZOOM
                }
                break;

            case MotionEvent.ACTION_MOVE:   //przesunięcie po ekranie
                if(heldPoint>0)
                {
                    if (!animating) {
                        // The touch position is kept for the loupe, which samples the bitmap under
                        // the finger.
                        currentTouchX = x;
                        currentTouchY = y;

                        //crop
                        moveCropPoint(heldPoint, x, y);
                    }
                }
                else if (touchMode == 1 && !animating) {    //przesuń obraz

                    // Restoring the down-time matrix and adding the total offset from downPoint
                    // keeps the image under the finger without drift.
                    imageMatrix.set(savedMatrix);

                    float translationX = x - downPoint.x;
                    float translationY = y - downPoint.y;

                    imageMatrix.postTranslate(translationX, translationY);

                    imageMatrix.getValues(values);

                    translateX = values[Matrix.MTRANS_X];   //bierzemy od lewej krawędzi ekranu
                    translateY = values[Matrix.MTRANS_Y];
                    currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
                } else if (touchMode == 2 && !animating)    //skaluj obraz na podstawie pinch to zoom
                {
                    float newDistance = pointerDistance(event);
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);   //wróć do poprzedniej macierzy

                        // The ratio is against the start distance, and the matrix is restored to
                        // savedMatrix each time, so it is the total zoom of the gesture. Example:
                        // start 200 px, now 300 px, at scale 1, gives 1.5 unless that passes
                        // fitScale or maxScale, in which case the scale is set exactly to that
                        // bound.
                        float diffRatio = newDistance / pinchStartDistance;
                        imageMatrix.getValues(values);

                        currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
                        //pinchCenter - punkt między dwoma palcami
                        if (currentScale * diffRatio <= fitScale)  //nie schodzi poniżej dopasowania do widoku
                            imageMatrix.postScale(fitScale / currentScale, fitScale / currentScale, pinchCenter.x, pinchCenter.y);
                        else if (currentScale * diffRatio >= maxScale)  //ogranicz do powiększenia maksymalnego
                        {
                            // Scaling by maxScale / currentScale lands exactly on maxScale, about
                            // the pinch centre.
                            imageMatrix.postScale(maxScale / currentScale, maxScale / currentScale, pinchCenter.x, pinchCenter.y);
                        } else    //skaluj w dozwolonym przedziale
                        {
                            imageMatrix.postScale(diffRatio, diffRatio, pinchCenter.x, pinchCenter.y);
                        }

                        // The cache is refreshed so later crop drags and the loupe use the new
                        // transform.
                        imageMatrix.getValues(values);
                        translateX = values[Matrix.MTRANS_X];   //bierzemy od lewej krawędzi ekranu
                        translateY = values[Matrix.MTRANS_Y];

                        currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lifting either finger of a pinch ends the gesture: touchMode becomes 0, so the
            // remaining finger does not pan until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                if (heldPoint <= 0)
                {
                    touchMode = 0;  //reset trybu DRAG
                    imageMatrix.getValues(values);
                    translateX = values[Matrix.MTRANS_X];   //bierzemy od lewej krawędzi ekranu
                    translateY = values[Matrix.MTRANS_Y];
                    currentScale = values[Matrix.MSCALE_X]; //zapisz aktualną skalę
                    // The bounds check runs only after a pan or pinch; releasing a crop marker
                    // does not move the image.
                    if (!animating) clampImage();
                }
                // Clearing the selection hides the loupe on the next draw.
                selectedPoint = 0;
                break;
        }

        invalidate();
        return true;

    }

    /**
     * Reads pointer indices 0 and 1, so it needs at least two pointers down; the callers are
     * ACTION_POINTER_DOWN and pinch-mode moves.
     */
    public final float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point instead of allocating one, so pinchCenter is reused.
     */
    public final void setMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2f, y / 2f);
    }

    //**********  FUNKCJE KADROWANIE **************/

    // zwraca 1-4 dla narożników, 5-8 dla środków boków, 0 gdy nie trafiono
    public final int hitTestCropPoint(float x, float y)
    {
        // Outside crop mode, no marker can be hit.
        if (cropMode)
        {
            float[] crop = new float[8];
            // Points are mapped to view coordinates because the touch position and touchRadius are
            // both in screen pixels.
            imageMatrix.mapPoints(crop,cropPoints);

            // Corners are tested before midpoints, and the first marker within the radius wins;
            // where a corner and a midpoint overlap on a small frame, the corner is chosen.
            for(int i=0;i<8;i++)
            {
                double dx=0;
                double dy=0;

                if(i>=0 && i<=3)
                {
                    dx=crop[(i*2)+0];
                    dy=crop[(i*2)+1];
                }
                else if (i>=4 && i<=7)
                {
                    int fp;
                    int sp;
                    switch(i)
                    {
                        // Midpoint 5 lies on side p1-p2, 6 on p2-p3, 7 on p3-p4 and 8 on p4-p1,
                        // matching the side cases in moveCropPoint.
                        case 4:
                            fp=0;
                            sp=2;
                            break;
                        case 5:
                            fp=2;
                            sp=4;
                            break;
                        case 6:
                            fp=4;
                            sp=6;
                            break;
                        default:
                            fp=6;
                            sp=0;
                            break;
                    }
                    dx=((double)crop[fp+0]+crop[sp+0])/2.0;
                    dy=((double)crop[fp+1]+crop[sp+1])/2.0;
                }

                if((float)Math.sqrt(Math.pow(x-dx,2)+ Math.pow(y-dy,2)) <= touchRadius)
                {
                    return i+1;
                }

            }

        }
        return 0;
    }

    public final void moveCropPoint(int heldPoint, float x, float y)
    {
        // Guards the divisions below; a zero scale can occur if the bitmap was set before layout.
        if(currentScale==0f)
            return;

        // A corner jumps to the finger's absolute position in bitmap pixels, while a side moves
        // both of its corners by the drag offset since ACTION_DOWN, so the side keeps its
        // direction. Example: at scale 0.5, moving the finger 40 px right adds 80 bitmap px to
        // both x values.
        if (heldPoint>=1 && heldPoint<=4){ //dotyczy punktów narożnych
            float actualTouchX = (x - translateX)/currentScale;
            float actualTouchY = (y - translateY)/currentScale;

            cropPoints[((heldPoint-1)*2)+0] = actualTouchX;
            cropPoints[((heldPoint-1)*2)+1] = actualTouchY;
        }
        else if (heldPoint==5) //dotyczy boku 1-2
        {
            cropPoints[0]=savedCropPoints[0]+ ((x-downX)/currentScale);
            cropPoints[1]=savedCropPoints[1]+ ((y-downY)/currentScale);

            cropPoints[2]=savedCropPoints[2]+ ((x-downX)/currentScale);
            cropPoints[3]=savedCropPoints[3]+ ((y-downY)/currentScale);
        }
        else if (heldPoint==6) //dotyczy boku 2-3
        {
            cropPoints[2]=savedCropPoints[2]+ ((x-downX)/currentScale);
            cropPoints[3]=savedCropPoints[3]+ ((y-downY)/currentScale);

            cropPoints[4]=savedCropPoints[4]+ ((x-downX)/currentScale);
            cropPoints[5]=savedCropPoints[5]+ ((y-downY)/currentScale);
        }
        else if (heldPoint==7) //dotyczy boku 3-4
        {
            cropPoints[4]=savedCropPoints[4]+ ((x-downX)/currentScale);
            cropPoints[5]=savedCropPoints[5]+ ((y-downY)/currentScale);

            cropPoints[6]=savedCropPoints[6]+ ((x-downX)/currentScale);
            cropPoints[7]=savedCropPoints[7]+ ((y-downY)/currentScale);
        }
        else if (heldPoint==8) //dotyczy boku 4-1
        {
            cropPoints[6]=savedCropPoints[6]+ ((x-downX)/currentScale);
            cropPoints[7]=savedCropPoints[7]+ ((y-downY)/currentScale);

            cropPoints[0]=savedCropPoints[0]+ ((x-downX)/currentScale);
            cropPoints[1]=savedCropPoints[1]+ ((y-downY)/currentScale);
        }

        // Clamps each corner into [0, width] by [0, height] of the bitmap; during a side drag one
        // end can stop at an edge while the other keeps moving, which tilts the side.
        for(int i=1;i<=4;i++) //ograniczenie kadru do obszaru bitmapy
        {
            float ox = 0, oy = 0;

            ox=cropPoints[((i-1)*2)+0];
            oy=cropPoints[((i-1)*2)+1];

            if (ox  <= 0) ox = 0; //powstrzymaj przejście przez 0
            if (oy  <= 0) oy = 0;

            if (ox >= photoBitmap.getWidth()) ox = photoBitmap.getWidth(); //powstrzymaj przejście przez MAKS
            if (oy >= photoBitmap.getHeight()) oy = photoBitmap.getHeight(); //powstrzymaj przejście przez MAKS

            //zapisz ograniczenia
            cropPoints[((i-1)*2)+0]=ox;
            cropPoints[((i-1)*2)+1]=oy;
        }

    }

    public float currentTouchX=0f,currentTouchY=0f;
    public float downX = 0f,downY = 0f;            //pierwotna pozycja przed ruchem crop

    /**
     * Called on each ACTION_DOWN, so every side drag is measured from where the frame was when the
     * finger landed.
     */
    public final void saveCropPoints()
    {
        for(int i=0;i<8;i++)
            savedCropPoints[i] = cropPoints[i];
    }


    /**
     * get subsection (crop) from  photo bitmap
     */
    public Bitmap extractCropRegion(int rotation) {
        if (!isCropValid()) {
            return null;
        }

        Bitmap photoCrop = null;
        float[] translatePoints = cropPoints;

        // Obliczenie szerokości kadru
        float w1 = (float) Math.sqrt(Math.pow(cropPoints[0] - translatePoints[2], 2) + Math.pow(cropPoints[1] - translatePoints[3], 2));
        float w2 = (float) Math.sqrt(Math.pow(cropPoints[4] - translatePoints[6], 2) + Math.pow(cropPoints[5] - translatePoints[7], 2));

        float width = (float) ((w1 + w2) * 0.5);

        // Obliczenie wysokości
        float h1 = (float) Math.sqrt(Math.pow(cropPoints[2] - translatePoints[4], 2) + Math.pow(cropPoints[3] - translatePoints[5], 2));
        float h2 = (float) Math.sqrt(Math.pow(cropPoints[6] - translatePoints[0], 2) + Math.pow(cropPoints[7] - translatePoints[1], 2));
        float height = (float) ((h1 + h2) * 0.5);

        if(width<=10)
            width=10;
        if(height<=10)
            height=10;

        float maxLength = Math.max(Math.max(w1, w2), Math.max(h1, h2));

        float skaleX = 1.0f; // Domyślna wartość skali
        float skaleY = 1.0f; // Domyślna wartość skali

        // środki boków kadru
        PointF punktP1 = new PointF((translatePoints[0] + translatePoints[2]) / 2f,
                (translatePoints[1] + translatePoints[3]) / 2f);
        PointF punktP2 = new PointF((translatePoints[4] + translatePoints[6]) / 2f,
                (translatePoints[5] + translatePoints[7]) / 2f);
        PointF punktP3 = new PointF((translatePoints[2] + translatePoints[4]) / 2f,
                (translatePoints[3] + translatePoints[5]) / 2f);
        PointF punktP4 = new PointF((translatePoints[6] + translatePoints[0]) / 2f,
                (translatePoints[7] + translatePoints[1]) / 2f);
        // Only the magnitude is used; rotations from 181 to 359 have a negative sine, so the
        // correction drops to the 0.1 floor and both factors then floor at 1.
        int kat = Math.abs(rotation);
        if(kat>=1) {
            float katR = (float) Math.sin((float) Math.toRadians(kat));
            if(katR!=0){

                float angle1 = angleBetween(punktP1, punktP2);
                float angle2 = angleBetween(punktP3, punktP4);
                double angle1Rad = Math.toRadians(angle1);
                double angle2Rad = Math.toRadians(angle2);
                skaleX = (float) Math.abs(Math.sin(angle2Rad));
                skaleY = (float) Math.abs(Math.sin(angle1Rad));
                float skalePoprawa = 1f / katR;
                skalePoprawa *= 1f; //procent poprawy
                if (skalePoprawa <= 0.1)
                    skalePoprawa = 0.1f;
                if (skalePoprawa >= 2)
                    skalePoprawa = 2;

                skaleY *= skalePoprawa;
                skaleX *= skalePoprawa;
            }
            else{
                skaleY = 1f;
                skaleX = 1f;
            }

        }
        else{
            skaleY = 1f;
            skaleX = 1f;
        }


        if(skaleY<=1)
            skaleY = 1f;
        if(skaleX<=1)
            skaleX = 1f;

        // ARGB_4444 stores 4 bits per channel, so the crop keeps less colour depth than a typical
        // ARGB_8888 source.
        photoCrop = Bitmap.createBitmap((int)(width*skaleX), (int)(height*skaleY), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(photoCrop);
        // With four point pairs, setPolyToPoly builds a perspective transform that sends the
        // frame's top-left, top-right, bottom-left and bottom-right corners to the output's
        // corners, straightening a skewed quadrilateral. The whole photo is drawn through it, and
        // the parts outside the frame fall off the canvas.
        Matrix matrix = new Matrix();
        // narożniki kadru w kolejności: lewy górny, prawy górny, lewy dolny, prawy dolny
        matrix.setPolyToPoly(new float[]{
                translatePoints[0], translatePoints[1],
                translatePoints[2], translatePoints[3],
                translatePoints[6], translatePoints[7],
                translatePoints[4], translatePoints[5], }, 0, new float[]{ 0, 0,
                photoCrop.getWidth(), 0,
                0, photoCrop.getHeight(),
                photoCrop.getWidth(), photoCrop.getHeight(), }, 0, 4);

        Paint paint = new Paint();
        canvas.drawBitmap(photoBitmap, matrix, paint);

        return photoCrop;
    }

    /**
     * turn photo into a Circle bitmap by given radius
     */
    public Bitmap toCircleBitmap(Bitmap bitmap, float radius) {
        // The radius is cast to int before doubling, so 150.7 gives a diameter of 300.
        int diameter = (int) radius * 2;

        // utworzenie nowej bitmapy w kształcie koła
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(circleBitmap);
        Path path = new Path();
        float cx = (diameter - 1) / 2f;
        float cy = cx;
        float acy = diameter;
        float acx = diameter;
        float r = Math.min(acx, acy) / 2f;
        path.addCircle(cx, cy, r, Path.Direction.CCW);
        // Only pixels inside the path are written by the drawBitmap that follows.
        canvas.clipPath(path);

        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, diameter, diameter),
                null
        );

        return circleBitmap;
    }
}
