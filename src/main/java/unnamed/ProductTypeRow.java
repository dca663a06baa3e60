/*
 * Plain holder for one product-type row; the static DEFAULT row, also reachable as instance,
 * starts with every number at zero and every text empty.
 */
package unnamed;

/**
 * A product type (ptypes_), goods or service.
 */
public class ProductTypeRow {

    /**
     * Set to DEFAULT at class load, so both refer to one object until reassigned.
     */
    public static ProductTypeRow instance;
    public static ProductTypeRow DEFAULT = new ProductTypeRow();
    
    public int level = 0;
    public int index = 0;
    public String label = "";
    // As a row of the ptypes_ dictionary, its id being its position in ptypes_array.
    public int id = 0;
    public int deleted = 0;
    public String name = "";

    static { ProductTypeRow.instance = DEFAULT; }
}
