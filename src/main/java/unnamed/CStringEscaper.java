/*
 * Turns a byte string into C-style escaped text, one byte at a time. Named control characters,
 * both quote marks and the backslash get their backslash escape. Other bytes below 0x20 or above
 * 0x7e become a backslash and three octal digits, and the rest are copied as characters.
 */
package unnamed;

public final class CStringEscaper {
  public static String escape(AbstractByteString input) {
    ByteSequence bytes = new ByteDataSequence(input);
    // The capacity is only a starting size; escapes make the output longer, so the builder grows
    // past it as needed.
    StringBuilder builder = new StringBuilder(bytes.size());
    for (int i = 0; i < bytes.size(); i++) {
      final int byteValue = bytes.byteAt(i);
      switch (byteValue) {
        case '\n':
          builder.append("\\n");
          break;
        case '\r':
          builder.append("\\r");
          break;
        case '\t':
          builder.append("\\t");
          break;
        case 0x0b: // "\v"
          builder.append("\\v");
          break;
        case 0x07: // "\a"
          builder.append("\\a");
          break;
        case '\b':
          builder.append("\\b");
          break;
        case '\f':
          builder.append("\\f");
          break;

        case '\'':
          builder.append("\\'");
          break;

        case '"':
          builder.append("\\\"");
          break;

        case '\\':
          builder.append("\\\\");
          break;

        default:
          {
            // Bytes with the high-order bit set are negative here and fall outside the printable range
            if (byteValue < 0x20 || byteValue > 0x7e) {
              // Non-printable bytes are escaped to their three-digit octal format
              builder.append('\\');
              // The three digits take bits 6-7, 3-5 and 0-2 of the byte, and the masks ignore any
              // higher bits, so a byte read as -1 still gives \377 and 0x01 gives \001.
              builder.append((char) ('0' + ((byteValue >>> 6) & 3)));
              builder.append((char) ('0' + ((byteValue >>> 3) & 7)));
              builder.append((char) ('0' + (byteValue & 7)));
            } else {
              builder.append((char) byteValue);
            }
            break;
          }
      }
    }
    return builder.toString();
  }
}
