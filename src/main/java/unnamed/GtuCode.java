package unnamed;

/**
 * The gtu_ row under the name its parser gives it.
 */
public class GtuCode extends GtuRow {
}
