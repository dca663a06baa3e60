package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

/**
 * A wrapper around a typed attribute array that resolves color state lists
 * and drawables through the app's resource helpers.
 */
public class StyledAttributes {
    /**
     * Wrapped array owned by this object; recycle() releases it, after which no getter may be
     * called.
     */
    public final TypedArray typedArray;
    public final Context    context;

    /**
     * Created on first getFont call and reused by later calls.
     */
    public TypedValue tempValue;

    public StyledAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    /**
     * Every factory obtains a fresh TypedArray; the caller must call recycle() when done.
     */
    public static StyledAttributes obtainFromStyle(Context context, int styleResId, int[] attrs) {
        return new StyledAttributes(
                context, context.obtainStyledAttributes(styleResId, attrs));
    }

    public static StyledAttributes obtainFromAttrs(Context context, AttributeSet set, int attrs[]){
        return new StyledAttributes(
                context, context.obtainStyledAttributes(set, attrs));
    }

    /**
     * A zero defStyleAttr or defStyleRes means no default style is looked up from that source.
     */
    public static StyledAttributes obtainFromAttrsRange(
            Context context, AttributeSet set, int attrs[], int defStyleAttr, int defStyleRes){
        return new StyledAttributes(
                context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public boolean getBoolean(int index, boolean defValue){
        return this.typedArray.getBoolean(index, defValue);
    }

    public int getColor(int index, int defValue){
        return this.typedArray.getColor(index, defValue);
    }

    /**
     * Get a color state list which can vary based on the state of the view.
     * @param index The index of the item to select.
     */
    public ColorStateList getColorStateList(int index){
        // A resource reference is resolved through AppCompatResources first. An inline color (resource
        // id 0), or a lookup that returns null, falls back to the array's own value.
        if(this.typedArray.hasValue(index)){
            int resId = this.typedArray.getResourceId(index, 0);
            if(resId != 0){
                ColorStateList colors = AppCompatResources.getColorStateList(this.context, resId);
                if(colors != null){
                    return colors;
                }
            }
        }
        return this.typedArray.getColorStateList(index);
    }

    public int getDimensionPixelOffset(int index, int defValue){
        return this.typedArray.getDimensionPixelOffset(index, defValue);
    }

    public int getDimensionPixelSize(int index, int defValue){
        return this.typedArray.getDimensionPixelSize(index, defValue);
    }

    public Drawable getDrawable(int index){
        // Unlike getColorStateList, a non-zero resource id returns the AppCompatResources result as
        // is, even if null, without falling back to the array.
        if(this.typedArray.hasValue(index)){
            int resId = this.typedArray.getResourceId(index, 0);
            if(resId != 0){
                return AppCompatResources.getDrawable(this.context, resId);
            }
        }
        return this.typedArray.getDrawable(index);
    }

    /**
     * Get a drawable resource from the AppCompatDrawableManager if it has been set in
     * the attributes.
     * @param index The index of the attribute to get.
     */
    public Drawable getDrawableResource(int index){
        // Only resource references count here. An inline value or a missing attribute gives null,
        // never the array's own drawable.
        if(this.typedArray.hasValue(index)){
            int resId = this.typedArray.getResourceId(index, 0);
            if(resId != 0){
                return AppCompatDrawableManager.get().getDrawable(this.context, resId);
            }
        }
        return null;
    }

    public float getFloat(int index, float defValue){
        return this.typedArray.getFloat(index, defValue);
    }

    public Typeface getFont(int index, int style, ResourcesCompat.FontCallback callback){
        // An absent attribute or an inline value gives id 0 and so null, without invoking the
        // callback.
        int resId = this.typedArray.getResourceId(index, 0);
        if (resId == 0){
            return null;
        } else {
            if (this.tempValue == null){
                this.tempValue = new TypedValue();
            }
            return ResourcesCompat.getFont(this.context, resId, this.tempValue, style, callback);
        }
    }

    public int getInt(int index, int defValue){
        return this.typedArray.getInt(index, defValue);
    }

    public int getInteger(int index, int defValue){
        return this.typedArray.getInteger(index, defValue);
    }

    public int getLayoutDimension(int index, int defValue){
        return this.typedArray.getLayoutDimension(index, defValue);
    }

    public int getResourceId(int index, int defValue){
        return this.typedArray.getResourceId(index, defValue);
    }

    public String getString(int index){
        return this.typedArray.getString(index);
    }

    public CharSequence getText(int index){
        return this.typedArray.getText(index);
    }

    public CharSequence[] getTextArray(int index){
        return this.typedArray.getTextArray(index);
    }

    public boolean hasValue(int index){
        return this.typedArray.hasValue(index);
    }

    /**
     * Must be called exactly once, after the last read.
     */
    public void recycle(){
        this.typedArray.recycle();
    }

}
