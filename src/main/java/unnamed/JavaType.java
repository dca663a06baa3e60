package unnamed;

/** Java types of fields together with their default values. */
public enum JavaType {
  INT(0),
  LONG(0L),
  FLOAT(0F),
  DOUBLE(0D),
  BOOLEAN(false),
  STRING(""),
  BYTE_STRING(AbstractByteString.EMPTY),
  ENUM(null),
  MESSAGE(null);

  /**
   * The value a field of this type takes when unset. ENUM and MESSAGE have none here and hold
   * null.
   */
  public final Object defaultDefault;

  JavaType(Object defaultDefault) {
    this.defaultDefault = defaultDefault;
  }
}
