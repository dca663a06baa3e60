/*
 * Immutable-by-construction row for the ZUS list: one period's three contribution amounts plus
 * status and payment date. Only status and date can change after construction, so a status reply
 * can update the row in place.
 */
package unnamed;

/**
 * A row of the ZUS list (ZusFragment, ZusAdapter): one month's contributions and their status.
 */
public class ZusItem {
    private int id;
    private int period;
    private String ym;
    private String yq;
    private double social;
    private double health;
    private double fpf;
    private int status;
    private String pdate;

    /**
     * Arguments are stored exactly as given, with no null checks; `ym` and `yq` keep whichever
     * period form the caller supplies.
     */
    public ZusItem(int id, int period, String ym, String yq, double social, double health, double fpf, int status,
            String pdate) {
        this.id = id;
        this.period = period;
        this.ym = ym;
        this.yq = yq;
        this.social = social;
        this.health = health;
        this.fpf = fpf;
        this.status = status;
        this.pdate = pdate;
    }

    public int getId() {
        return id;
    }

    public int getPeriod() {
        return period;
    }

    public String getYm() {
        return ym;
    }

    public String getYq() {
        return yq;
    }

    public double getSocial() {
        return social;
    }

    public double getHealth() {
        return health;
    }

    public double getFpf() {
        return fpf;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The status and payment date setters are the only mutators, used to reflect a status change
     * without rebuilding the list.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getPdate() {
        return pdate;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }
}
