/*
 * Builds a Typeface from one font family by calling the platform's non-public
 * Typeface.createFromFamiliesWithDefault through reflection. It reuses the family class and method
 * handle held by TypefaceCompatApi26Impl.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import androidx.core.graphics.TypefaceCompatApi26Impl;

public class FontFamilyTypefaceBuilder
        extends TypefaceCompatApi26Impl {

    @Override
    public Typeface createFromFamiliesWithDefault(Object family) {
        try {
            // The hidden method takes an array of families, so the single family goes into a
            // one-element array of the family class. "sans-serif" is passed as the fallback name,
            // and -1 for both int arguments.
            Object familyArray = Array.newInstance(this.mFontFamily, 1);
            Array.set(familyArray, 0, family);
            return (Typeface)this.mCreateFromFamiliesWithDefault.invoke(null, familyArray, "sans-serif", -1, -1);
        }
        catch (IllegalAccessException | InvocationTargetException exception) {
            throw new RuntimeException(exception);
        }
    }
    
    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(Class familyClass) throws NoSuchMethodException {
        // The parameter list must match the platform signature exactly, or NoSuchMethodException
        // reaches the caller. setAccessible is needed because the method is not public.
        Method createMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", new Class[] { Array.newInstance(familyClass, 1).getClass(), String.class, Integer.TYPE, Integer.TYPE });
        createMethod.setAccessible(true);
        return createMethod;
    }

}
