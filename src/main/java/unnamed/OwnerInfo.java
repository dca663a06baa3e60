/*
 * Parcels as an empty SafeParcelable object: writing emits only an object header, and reading
 * checks that header and skips to its end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The origin of an AccountRecord, parceled as an object of its own; it carries no fields.
 */
public final class OwnerInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<OwnerInfo> CREATOR = new Parcelable.Creator<OwnerInfo>() {
        @Override
        public OwnerInfo createFromParcel(Parcel parcel) {
            // validateObjectHeader returns the object's end position. Moving the data position
            // there steps past the object, leaving the parcel at the next value.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new OwnerInfo();
        }

        @Override
        public OwnerInfo[] newArray(int size) {
            return new OwnerInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the header position that finishObjectHeader needs in order to
        // write the object's length.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
