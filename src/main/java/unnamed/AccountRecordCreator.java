/*
 * Parcelable creator that rebuilds an AccountRecord from a safe-parcel object. It reads the object
 * header to find where the object ends, then reads field headers up to that point, dispatching on
 * each field id. Finally it builds the record from the collected values. Fields missing from the
 * parcel keep the defaults set at the top: null, 0 or false.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads an AccountRecord back from the field ids 2 to 12 that its writeToParcel writes.
 */
public final class AccountRecordCreator implements Parcelable.Creator<AccountRecord> {
    @Override
    public AccountRecord createFromParcel(Parcel parcel) {
        String accountName = null;
        String accountType = null;
        OwnerInfo origin = null;
        long startTime = 0;
        boolean enabled = false;
        String label = null;
        RecordMetadata owner = null;
        long createdTime = 0;
        RecordMetadata ownerTag = null;
        long expiryTime = 0;
        RecordMetadata extra = null;
        // Returns the position just past this object, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2: accountName = SafeParcelReader.createString(parcel, header); break;
                case 3: accountType = SafeParcelReader.createString(parcel, header); break;
                case 4: origin = SafeParcelReader.createParcelable(parcel, header, OwnerInfo.CREATOR); break;
                case 5: startTime = SafeParcelReader.readLong(parcel, header); break;
                case 6: enabled = SafeParcelReader.readBoolean(parcel, header); break;
                case 7: label = SafeParcelReader.createString(parcel, header); break;
                case 8: owner = SafeParcelReader.createParcelable(parcel, header, RecordMetadata.CREATOR); break;
                case 9: createdTime = SafeParcelReader.readLong(parcel, header); break;
                case 10: ownerTag = SafeParcelReader.createParcelable(parcel, header, RecordMetadata.CREATOR); break;
                case 11: expiryTime = SafeParcelReader.readLong(parcel, header); break;
                case 12: extra = SafeParcelReader.createParcelable(parcel, header, RecordMetadata.CREATOR); break;
                // Unknown ids are skipped by their stored size, so a parcel carrying extra fields
                // still reads.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading has not stopped exactly at the end, which catches a field whose size
        // overran the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order follows the field ids 2 to 12.
        return new AccountRecord(accountName, accountType, origin, startTime, enabled, label, owner, createdTime, ownerTag, expiryTime, extra);
    }

    @Override
    public AccountRecord[] newArray(int size) {
        return new AccountRecord[size];
    }
}
