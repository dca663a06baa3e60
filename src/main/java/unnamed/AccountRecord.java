/*
 * Holds one account's details as a SafeParcelable so they can be passed in a Parcel. writeToParcel
 * writes every field under a fixed numeric id, between an object header and its finish call.
 * CREATOR is what Android uses to rebuild an instance from a Parcel. One constructor takes every
 * field, and the other copies an existing record.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Account Record
 */
public final class AccountRecord extends AbstractSafeParcelable {
    /**
     * The Parcelable contract requires this public static field, and Android looks it up by name
     * when unparcelling.
     */
    public static final Parcelable.Creator<AccountRecord> CREATOR = new AccountRecordCreator();

    public String accountName;
    public String accountType;
    public OwnerInfo origin;
    public long startTime;
    public boolean enabled;
    public String label;
    public RecordMetadata owner;
    public long createdTime;
    public RecordMetadata ownerTag;
    public long expiryTime;
    public RecordMetadata extra;
    public AccountRecord(String accountName, String accountType, OwnerInfo origin, long startTime, boolean enabled, String label, RecordMetadata owner, long createdTime, RecordMetadata ownerTag, long expiryTime, RecordMetadata extra) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.origin = origin;
        this.startTime = startTime;
        this.enabled = enabled;
        this.label = label;
        this.owner = owner;
        this.createdTime = createdTime;
        this.ownerTag = ownerTag;
        this.expiryTime = expiryTime;
        this.extra = extra;
    }

    /**
     * Copies field by field, so origin, owner, ownerTag and extra end up pointing at the same
     * instances as the source, not at copies.
     */
    public AccountRecord(AccountRecord accountRecord) {
        Checks.checkNotNull(accountRecord);
        this.accountName = accountRecord.accountName;
        this.accountType = accountRecord.accountType;
        this.origin = accountRecord.origin;
        this.startTime = accountRecord.startTime;
        this.enabled = accountRecord.enabled;
        this.label = accountRecord.label;
        this.owner = accountRecord.owner;
        this.createdTime = accountRecord.createdTime;
        this.ownerTag = accountRecord.ownerTag;
        this.expiryTime = accountRecord.expiryTime;
        this.extra = accountRecord.extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the header's start position, which finishObjectHeader needs to
        // fill in the object's total length. Each write in between tags its value with a field id,
        // so ids 2 to 12 must stay in step with whatever reads this record. Passing false means a
        // null string or parcelable is skipped rather than written.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, this.accountName, false);
        SafeParcelWriter.writeString(parcel, 3, this.accountType, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.origin, flags, false);
        SafeParcelWriter.writeLong(parcel, 5, this.startTime);
        SafeParcelWriter.writeBoolean(parcel, 6, this.enabled);
        SafeParcelWriter.writeString(parcel, 7, this.label, false);
        SafeParcelWriter.writeParcelable(parcel, 8, this.owner, flags, false);
        SafeParcelWriter.writeLong(parcel, 9, this.createdTime);
        SafeParcelWriter.writeParcelable(parcel, 10, this.ownerTag, flags, false);
        SafeParcelWriter.writeLong(parcel, 11, this.expiryTime);
        SafeParcelWriter.writeParcelable(parcel, 12, this.extra, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
