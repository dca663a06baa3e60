package unnamed;

/**
 * A customer, as the customers_ dictionary lists it.
 */
public class Customer implements Cloneable {
    // The customer list's search text (customersSearchKey), kept while the program runs; shared
    // is the same holder.
    public static Customer current = new Customer();
    public static Customer shared = current;
    public String customersSearchKey = "";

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
