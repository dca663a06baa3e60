/*
 * Plain data row for one tax rate; strings start empty and numbers at zero.
 */
package unnamed;

/**
 * A tax rate (taxrates_): name such as "23%", symbol, rate as a fraction and the columns c6 to c11 of the reply.
 */
public class TaxRateRow {
    public int id;
    public int deleted;
    public String name = "";
    public String shortName = "";
    /**
     * A fraction, so "23%" is stored as 0.23.
     */
    public double rate;
    public int column6;
    public int column7;
    public int column8;
    public int column9;
    public int column10;
    public int column11;
    public int altRate;
    public int baseRate;
}
