/*
 * Single-method predicate that says whether an int input is accepted.
 */
package unnamed;

public interface IntFilter {
    boolean accept(int input);
}
