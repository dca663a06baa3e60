/*
 * Holds a message either as serialized bytes or as a parsed value and fills in the missing side on
 * demand. getBytes serializes the value once and caches the result; ensureValue installs a value
 * only when none is set; replaceValue swaps the value and drops the stored bytes. Volatile fields
 * with double-checked locking let readers skip the lock once a side is set.
 */
package unnamed;

public class LazyField {
    public static final ExtensionLookup emptyRegistry = ExtensionLookup.getEmpty();

    public volatile AbstractByteString bytes;
    public volatile SerializableMessage value;
    public AbstractByteString delayedBytes;

    public final SerializableMessage ensureValue(SerializableMessage value) {
        if (this.value == null) {
            synchronized (this) {
                if (this.value == null) {
                    this.value = value;
                    // Installing a value also sets bytes to empty, so getBytes and
                    // getSerializedSize then report empty content instead of serializing the
                    // installed value.
                    bytes = AbstractByteString.EMPTY;
                }
            }
        }
        return this.value;
    }

    public final SerializableMessage replaceValue(SerializableMessage value) {
        SerializableMessage originValue = this.value;
        // Clearing the bytes makes the next getBytes serialize the new value.
        bytes = null;
        delayedBytes = null;
        this.value = value;
        return originValue;
    }

    public final AbstractByteString getBytes() {
        if (bytes != null) {
            return bytes;
        }
        synchronized (this) {
            if (bytes != null) {
                return bytes;
            } else {
                // A field with no value serializes to empty bytes.
                bytes = value == null ? AbstractByteString.EMPTY : value.toBytes();
                return bytes;
            }
        }
    }

    public final int getSerializedSize() {
        if (bytes != null) {
            return bytes.size();
        }
        if (value != null) {
            return value.getSerializedSize();
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof LazyField)) {
            return false;
        }
        LazyField lf = (LazyField) o;
        MessageSource messageValue = value;
        MessageSource otherValue = lf.value;
        // With no value on either side, the serialized bytes are compared; when only one side has
        // a value, the other side first gets that value's default instance installed through
        // ensureValue.
        if (messageValue == null && otherValue == null) {
            return getBytes().equals(lf.getBytes());
        } else if (messageValue != null && otherValue != null) {
            return messageValue.equals(otherValue);
        } else if (messageValue != null) {
            return messageValue.equals(lf.ensureValue(messageValue.getDefaultInstance()));
        } else {
            return ensureValue(otherValue.getDefaultInstance()).equals(otherValue);
        }
    }

    @Override
    public int hashCode() {
        // Every instance hashes the same, so hashCode cannot disagree with equals.
        return 1;
    }
}
