/*
 * Immutable-by-construction row model for the VAT list, with only status and payment date settable
 * afterwards. The constructor takes every column of a VAT period but keeps only those the row
 * displays.
 */
package unnamed;

/**
 * A row of the VAT list (VatListFragment, TaxItemAdapter): one period of the "bookkeeping" vat
 * list, its columns in the order the list asks for them. It keeps what the row shows.
 */
public class VatItem {
    private int id;
    private int periodType;
    private String monthName;
    private String quarterName;
    private double topay;
    private double toret;
    private int status;
    private String date;

    /**
     * Parameters come in the list's column order, with `exPay` between `toPay` and `toRet`.
     * Callers must keep that order, since all three are doubles and a swap would not fail to
     * compile. The six sales and purchase sums and `exPay` are accepted and dropped.
     */
    public VatItem(int id, int period, String ym, String yq, double sPl, double sSo, double sUe, double sEx,
            double cSt, double cOt, double sumS, double sumC, double toPay, double exPay, double toRet, int status,
            String pdate) {
        this.id = id;
        this.periodType = period;
        this.monthName = ym;
        this.quarterName = yq;
        this.topay = toPay;
        this.toret = toRet;
        this.status = status;
        this.date = pdate;
    }

    public int getId() {
        return id;
    }

    public int getPeriodType() {
        return periodType;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getQuarterName() {
        return quarterName;
    }

    public double getTopay() {
        return topay;
    }

    public double getToret() {
        return toret;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The status and date setters let a status change be applied to an existing row without
     * rebuilding it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
