/*
 * Parcels as an empty safe-parcel object: a header with no fields, read back as a new instance.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * An owner, tag or extra of an AccountRecord, parceled as an object of its own; it carries no
 * fields.
 */
public final class RecordMetadata extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RecordMetadata> CREATOR = new Parcelable.Creator<RecordMetadata>() {
        @Override
        public RecordMetadata createFromParcel(Parcel parcel) {
            // validateObjectHeader checks the header and returns the object's end; jumping there
            // skips any body, so the data after this object stays aligned.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new RecordMetadata();
        }

        @Override
        public RecordMetadata[] newArray(int size) {
            return new RecordMetadata[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Begin reserves the header and returns its position, and finish writes the size, so an
        // object with nothing in between is still complete.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
