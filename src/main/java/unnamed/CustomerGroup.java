package unnamed;

/**
 * The groupcu_ row under the name its parser gives it.
 */
public class CustomerGroup extends SessionState {
}
