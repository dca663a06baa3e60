/*
 * Rebuilds a ConnectionRequest from a Parcel in SafeParcelable form. createFromParcel reads tagged
 * fields up to the object's recorded end and stores each known id in a local: 1 is the package
 * name, 2 the callback binder, and 3 and 4 are booleans. It then passes all four to the
 * ConnectionRequest constructor.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionRequestCreator implements Parcelable.Creator {
    public ConnectionRequestCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String packageName = null;
        IBinder callback = null;
        boolean useRealClientApiKey = false;
        boolean forceRefresh = false;
        // validateObjectHeader returns the parcel position where this object's data ends, and the
        // loop reads only up to there.
        int end = SafeParcelReader.validateObjectHeader (parcel);

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader (parcel);
            // Fields may arrive in any order. An absent id keeps its default of null or false, and
            // an unknown id is skipped by its recorded length.
            switch(SafeParcelReader.getFieldId (header)) {
                case 1:
                    packageName = SafeParcelReader.createString (parcel, header);
                    break;
                case 2:
                    callback = SafeParcelReader.readIBinder (parcel, header);
                    break;
                case 3:
                    useRealClientApiKey = SafeParcelReader.readBoolean (parcel, header);
                    break;
                case 4:
                    forceRefresh = SafeParcelReader.readBoolean (parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField (parcel, header);
            }
        }

        // Throws if reading did not stop exactly at the recorded end.
        SafeParcelReader.ensureAtEnd (parcel, end);
        return new ConnectionRequest(packageName, callback, useRealClientApiKey, forceRefresh);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionRequest[size];
    }
}
