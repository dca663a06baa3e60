package unnamed;

/**
 * The myaccounts_ row under the name its parser gives it.
 */
public class MyAccount extends NameHolder {
}
