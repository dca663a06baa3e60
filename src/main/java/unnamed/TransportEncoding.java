/*
 * Value class whose equality, hash and string form all come from name alone.
 */
package unnamed;

/**
 * The name of a wire encoding, such as "proto" or "json"; encodings with the same name are equal.
 */
public final class TransportEncoding {
    public final String name;

    public TransportEncoding(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // name is dereferenced here and in hashCode, so it must not be null.
        return o instanceof TransportEncoding && ((TransportEncoding) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
