/*
 * Plain holder for one issuing-person row; names start empty.
 */
package unnamed;

/**
 * An issuing person (employees_).
 */
public class Seller {
    public int id;
    public int deleted;
    public String firstName = "";
    public String lastName = "";
    public int defaultValue;
}
