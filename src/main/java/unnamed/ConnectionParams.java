/*
 * Carries connection settings (a package name, three booleans and an Android Context) through a
 * Parcel in the SafeParcelable format, where each value is tagged with a numeric field id. The
 * Context arrives as an IBinder and is unwrapped through ObjectWrapper. writeToParcel wraps it
 * back into a binder, so it travels as a binder rather than as flattened data.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class ConnectionParams extends AbstractSafeParcelable {

    /**
     * This creator reads the parcel back, so it must map ids 1 to 5 to the same fields that
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<ConnectionParams> CREATOR = new ConnectionParamsCreator ();

    public final String packageName;
    public final boolean forceRefresh;
    public final boolean enableLogging;
    public final Context context;
    public final boolean allowBackground;

    public ConnectionParams(String packageName, boolean forceRefresh, boolean enableLogging,
            IBinder contextBinder, boolean allowBackground) {
        this.packageName = packageName;
        this.forceRefresh = forceRefresh;
        this.enableLogging = enableLogging;
        // The binder is turned back into its IObjectWrapper interface and unwrapped. The cast
        // throws ClassCastException if the wrapped object is not a Context.
        this.context = (Context) ObjectWrapper.unwrap (IObjectWrapper.Stub
                .asInterface(contextBinder));
        this.allowBackground = allowBackground;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves a header and returns its position, and finishObjectHeader
        // fills in the total size, so every field write must sit between the two calls.
        int pos = SafeParcelWriter.beginObjectHeader (dest);
        // With the writeNull flag false, a null package name is left out of the parcel rather than
        // written as an explicit null.
        SafeParcelWriter.writeString (dest, 1, this.packageName, false);
        SafeParcelWriter.writeBoolean(dest, 2, this.forceRefresh);
        SafeParcelWriter.writeBoolean(dest, 3, this.enableLogging);
        SafeParcelWriter.writeIBinder (dest, 4, (IBinder) ObjectWrapper.wrap (this.context), false);
        SafeParcelWriter.writeBoolean(dest, 5, this.allowBackground);
        SafeParcelWriter.finishObjectHeader (dest, pos);
    }
}
