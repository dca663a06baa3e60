/*
 * Holds a PIT row's id, period fields, sum, amount to pay, status and pay date for display. Only
 * status and pay date change after construction, each through its own setter.
 */
package unnamed;

/**
 * A row of the PIT list (PitListFragment, OrderListAdapter): one period of the "bookkeeping"
 * pit list, its columns in the order the list asks for them. It keeps what the row shows.
 */
public class OrderItem {
    private int id;
    private int periodType;
    private String monthPeriod;
    private String quarterPeriod;
    private double sum;
    private double toPay;
    private int status;
    private String payDate;

    /**
     * Arguments arrive in the list's column order; of them id, period, ym, yq, sum, topay, status
     * and pdate are stored, in that order.
     */
    public OrderItem(int id, int period, String ym, String yq, double inc, double inc2, double cst, double cst2,
            double sum, double sum2, double zuss, double zusz, double adv, double tax, double topay, int status,
            String pdate) {
        this.id = id;
        this.periodType = period;
        this.monthPeriod = ym;
        this.quarterPeriod = yq;
        this.sum = sum;
        this.toPay = topay;
        this.status = status;
        this.payDate = pdate;
    }

    public int getId() {
        return id;
    }

    public int getPeriodType() {
        return periodType;
    }

    public String getMonthPeriod() {
        return monthPeriod;
    }

    public String getQuarterPeriod() {
        return quarterPeriod;
    }

    public double getSum() {
        return sum;
    }

    public double getToPay() {
        return toPay;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changing the status leaves payDate as it was; setPayDate updates it separately.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getPayDate() {
        return payDate;
    }

    /**
     * The pay date that goes with a new status.
     */
    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }
}
