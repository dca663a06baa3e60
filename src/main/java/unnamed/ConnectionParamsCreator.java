/*
 * Rebuilds ConnectionParams from a parcel. It reads the object header to find where the object
 * ends, then loops over the field headers, dispatching on field id. Fields absent from the parcel
 * keep their defaults of null or false, and the fields are passed to the constructor in id order 1
 * to 5.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads ConnectionParams back from the field ids 1 to 5 that its writeToParcel writes.
 */
public final class ConnectionParamsCreator implements Parcelable.Creator<ConnectionParams> {
    @Override
    public ConnectionParams createFromParcel(Parcel parcel) {
        String packageName = null;
        boolean forceRefresh = false;
        boolean enableLogging = false;
        IBinder contextBinder = null;
        boolean allowBackground = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: packageName = SafeParcelReader.createString(parcel, header); break;
                case 2: forceRefresh = SafeParcelReader.readBoolean(parcel, header); break;
                case 3: enableLogging = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: contextBinder = SafeParcelReader.readIBinder(parcel, header); break;
                case 5: allowBackground = SafeParcelReader.readBoolean(parcel, header); break;
                // Unknown ids are skipped rather than rejected, so a parcel carrying extra fields
                // still reads.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails when reading didn't stop exactly at the end the header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionParams(packageName, forceRefresh, enableLogging, contextBinder, allowBackground);
    }

    @Override
    public ConnectionParams[] newArray(int size) {
        return new ConnectionParams[size];
    }
}
