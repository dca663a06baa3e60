package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionRequestCreator implements Parcelable.Creator {
    public ConnectionRequestCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String packageName = null;
        IBinder callback = null;
        boolean useRealClientApiKey = false;
        boolean forceRefresh = false;
        // Offset where this object's data ends; fields are read until the position reaches it.
        int size = ParcelReader.readObjectEnd (parcel);

        while(parcel.dataPosition() < size) {
            int param = ParcelReader.readFieldHeader (parcel);
            // Fields may come in any order. A field not in the stream keeps its default: null, or
            // false.
            switch(ParcelReader.getFieldId (param)) {
                case 1:
                    packageName = ParcelReader.readString (parcel, param);
                    break;
                case 2:
                    callback = ParcelReader.readBinder (parcel, param);
                    break;
                case 3:
                    useRealClientApiKey = ParcelReader.readBoolean (parcel, param);
                    break;
                case 4:
                    forceRefresh = ParcelReader.readBoolean (parcel, param);
                    break;
                default:
                    // Unknown ids are skipped, so data carrying extra fields still reads.
                    ParcelReader.skipField (parcel, param);
            }
        }

        // Checks the read stopped exactly at the object's end.
        ParcelReader.ensureAtEnd (parcel, size);
        return new ConnectionRequest(packageName, callback, useRealClientApiKey, forceRefresh);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionRequest[size];
    }
}
