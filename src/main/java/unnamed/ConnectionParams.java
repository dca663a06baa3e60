package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionParams extends AbstractParcelable {

    /**
     * Field ids 1 to 5 must stay stable so the reading side gets each value back.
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
        // The context arrives as a binder and is unwrapped back into a Context.
        this.context = (Context) BinderWrapper.unwrap (BinderHelper.Stub
                .asInterface(contextBinder));
        this.allowBackground = allowBackground;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int pos = ParcelWriter.beginObject (dest);
        ParcelWriter.writeString (dest, 1, this.packageName, false);
        ParcelWriter.writeBoolean(dest, 2, this.forceRefresh);
        ParcelWriter.writeBoolean(dest, 3, this.enableLogging);
        // The context travels as a wrapped binder, the reverse of the constructor's unwrap.
        ParcelWriter.writeBinder (dest, 4, (IBinder) BinderWrapper.wrap (this.context), false);
        ParcelWriter.writeBoolean(dest, 5, this.allowBackground);
        ParcelWriter.finishObject (dest, pos);
    }
}
