/*
 * Holds one customer record as public fields, with empty-string defaults so screens can show a new
 * customer without null checks. A static instance keeps the customer list's search text for as
 * long as the program runs. clone gives screens a separate copy to edit.
 */
package unnamed;

/**
 * A customer, as the customers_ dictionary lists it and the customer screens show and edit it.
 */
public class Customer implements Cloneable, java.io.Serializable {
    // The customer list's search text (customersSearchKey), kept while the program runs.
    public static Customer current = new Customer();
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
    public String email = "";
    public String group = "";
    public String symbol = "";
    public String euTaxId = "";
    public String traId = "";
    public String krsId = "";
    public String pesel = "";
    public String bankName = "";
    public String bankAccount = "";
    public String bankSwift = "";
    public int payType;
    public String stationaryPhone = "";
    public String mobilePhone = "";
    public String website = "";

    /**
     * Object.clone copies every field. All fields are primitives or immutable Strings, so editing
     * the copy never changes the original. The catch cannot be reached, because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
