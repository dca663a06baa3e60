/*
 * Four value kinds; repeated is true for the two vector kinds.
 */
package unnamed;

public enum ValueKind {
  SCALAR(false),
  VECTOR(true),
  PACKED_VECTOR(true),
  MAP(false);

  public final boolean repeated;

  ValueKind(boolean repeated) {
    this.repeated = repeated;
  }
}
