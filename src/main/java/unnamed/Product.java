package unnamed;

/**
 * A product or service (type 0 or 1), as the products_ dictionary lists it.
 */
public class Product implements Cloneable {
    // The product list's search text (filter), kept while the program runs.
    public static Product shared = new Product();
    public String filter = "";

    public int id;
    public int type;
    public String name = "";
    public String symbol = "";
    public String prCode = "";
    public String cnCode = "";
    public String description = "";
    public int gtuId;
    public String gtuCode = "";
    public String vatSymbol = "";
    public String unitSymbol = "";
    public double netPrice;
    public double grossPrice;
    public String currency = "";
    public String vatRate = "";
    // The names InvoiceItem2.applyInput reads a product under.
    public String productName = "";
    public int productId;
    public String productCode = "";
    public String extraCode = "";
    public String taxName = "";
    public String unitName = "";

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
