package unnamed;

/**
 * A customer, as the customers_ dictionary lists it.
 */
public class Customer implements Cloneable {
    public int id;
    public String name = "";
    public String street = "";
    public String houseNumber = "";
    public String postalCode = "";
    public String city = "";
    public String country = "";
    public String taxId = "";
    public int p2Account;
    public int p2AccountVat;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
