package unnamed;

/**
 * The exfields_ row under the name its parser gives it.
 */
public class ExtraField extends ItemHolder {
}
