/*
 * A serializable plain record; every string field starts empty rather than null, and every number
 * at zero.
 */
package unnamed;

/**
 * One PIT period as PitDetailFragment shows it: the list's columns plus the tax office's name and
 * account.
 */
public class PitDetail implements java.io.Serializable {
    public int id;
    /**
     * A period of 1 or more means the quarter in yq applies, otherwise the month in ym, as
     * PitDetailFragment chooses.
     */
    public int period;
    public String ym = "";
    public String yq = "";
    public double inc;
    public double inc2;
    public double cst;
    public double cst2;
    public double sum;
    public double sum2;
    public double zuss;
    public double zusz;
    public double adv;
    public double tax;
    public double topay;
    public int status;
    public String pdate = "";
    public String txname = "";
    public String txaccount = "";
}
