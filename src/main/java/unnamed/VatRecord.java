/*
 * Carries one VAT period as plain public fields; every string starts empty, never null, so
 * `VatDetailFragment` can format them without null checks.
 */
package unnamed;

/**
 * One VAT period as VatDetailFragment shows it: the list's columns plus the tax office's name and
 * account.
 */
public class VatRecord {
    public int id;
    public int period;
    public String ym = "";
    public String yq = "";
    public double sPl;
    public double sSo;
    public double sUe;
    public double sEx;
    public double cSt;
    public double cOt;
    public double sumS;
    public double sumC;
    public double toPay;
    public double exPay;
    public double toRet;
    public int status;
    public String pdate = "";
    public String txName = "";
    public String txAccount = "";
}
