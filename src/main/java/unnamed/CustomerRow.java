/*
 * Holds one customer list row, filled once by the constructor, with getters that adapters read.
 */
package unnamed;

/**
 * A row of the customer list: id, name, street, postal code, city, country and tax id.
 */
public class CustomerRow {
    public int id;
    public String name, street, code, city, country, taxId;

    public CustomerRow(int id, String name, String street, String code, String city, String country, String taxId) {
        this.id = id;
        this.name = name;
        this.street = street;
        this.code = code;
        this.city = city;
        this.country = country;
        this.taxId = taxId;
    }

    public int getId() {
        return id;
    }

    // The name, cut to maxLength characters when maxLength is 1 or more.
    public String getName(int maxLength) {
        return maxLength >= 1 && name.length() > maxLength ? name.substring(0, maxLength) : name;
    }

    public String getStreet() {
        return street;
    }

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getTaxId() {
        return taxId;
    }
}
