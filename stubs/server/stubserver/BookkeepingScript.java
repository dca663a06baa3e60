package stubserver;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Script "bookkeeping" (accounting module only): list and status of the monthly PIT, VAT and ZUS
 * periods (id = yyyymm), figured from the account's documents: VAT from the VAT of sales and
 * costs (an excess carried to the next month); PIT year-to-date from income less costs less
 * social ZUS at the rate of taxes.json, less the advances of earlier months; ZUS the monthly
 * contributions of taxes.json. "status" stores the value and date of a period.
 */
class BookkeepingScript implements StubServer.Script {

    static final String[] WHAT = {"pit", "vat", "zus"};

    @Override
    public JSONObject run(Req r) throws Exception {
        String what = r.what();
        if (!enabled(r)) return Req.obj("ok", 0, "error", "Moduł księgowy nie jest aktywny.", "rows", new JSONArray());
        if (!List.of(WHAT).contains(what)) return Req.refuse("Nieznany rejestr.");
        if (r.action().equals("status")) {
            JSONObject books = r.account.getJSONObject("books");
            if (!books.has(what)) books.put(what, new JSONObject());
            books.getJSONObject(what).put(Integer.toString(r.num("id")), Req.obj("status", r.num("value"), "pdate", r.str("pdate")));
            r.store.save(r.account);
            return Req.obj("ok", 1, "id", r.num("id"));
        }
        if (!r.action().equals("list")) return Req.refuse("Nieznana operacja.");
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject p : periods(r, what)) if (!r.has("id") || p.getInt("id") == r.num("id")) recs.add(p);
        return Req.rows(r.sortAndLimit(recs, null), r.columns("id,ym"), null);
    }

    static boolean enabled(Req r) throws Exception {
        JSONObject s = r.account.getJSONObject("state");
        return s.optInt("accountingModule") >= 1 && s.optInt("accountingEnabled") >= 1;
    }

    /** The periods, oldest first: from the account's first month (or first document) to now. */
    static List<JSONObject> periods(Req r, String what) throws Exception {
        YearMonth first = YearMonth.parse(r.account.getString("created").substring(0, 7)), last = YearMonth.now();
        for (JSONObject d : Req.list(InvoicesScript.docs(r))) {
            YearMonth m = YearMonth.parse(InvoicesScript.day(d).substring(0, 7));
            first = m.isBefore(first) ? m : first;
            last = m.isAfter(last) ? m : last;
        }
        JSONObject taxes = r.store.taxes, books = r.account.getJSONObject("books").optJSONObject(what);
        double[] year = new double[5]; // income, costs, social ZUS, tax advances, VAT excess carried
        List<JSONObject> out = new ArrayList<>();
        for (YearMonth m = first; !m.isAfter(last); m = m.plusMonths(1)) {
            if (m.getMonthValue() == 1) year[0] = year[1] = year[2] = year[3] = 0;
            String ym = m.toString();
            double inc = 0, cst = 0, outVat = 0, inVat = 0, sPl = 0, sSo = 0, sUe = 0, sEx = 0, cSt = 0, cOt = 0;
            for (JSONObject d : Req.list(InvoicesScript.docs(r))) {
                if (!InvoicesScript.day(d).startsWith(ym)) continue;
                double net = d.optDouble("vnetto", 0), vat = d.optDouble("vvat", 0);
                if (InvoicesScript.isSale(d)) {
                    inc += net;
                    outVat += vat;
                    JSONObject c = AcinfoScript.country(r.store, Req.str(d, "c1country"));
                    if (c != null && !Req.str(c, "code").equals("PL")) {
                        if (c.optInt("eu") >= 1) sUe += net;
                        else sEx += net;
                    } else if (vat == 0) sSo += net;
                    else sPl += net;
                } else if (InvoicesScript.isCost(d)) {
                    cst += net;
                    inVat += vat;
                    if (Req.str(d, "cost2").equals("+ST")) cSt += net;
                    else cOt += net;
                }
            }
            JSONObject zus = zus(taxes, m.getYear());
            double soc = zus.optDouble("soc", 0), hlt = zus.optDouble("hlt", 0), fpf = zus.optDouble("fpf", 0);
            year[0] += inc;
            year[1] += cst;
            year[2] += soc;
            int id = m.getYear() * 100 + m.getMonthValue();
            JSONObject st = books == null ? null : books.optJSONObject(Integer.toString(id));
            JSONObject p = Req.obj("id", id, "period", 0, "ym", ym, "yq", m.getYear() + "-0" + ((m.getMonthValue() + 2) / 3),
                    "status", st == null ? 0 : st.optInt("status"), "pdate", st == null ? "" : Req.str(st, "pdate"));
            JSONObject office = taxes.getJSONObject("office").getJSONObject(what);
            p.put("txname", Req.str(office, "name")).put("txaccount", Req.str(office, "account"));
            if (what.equals("pit")) {
                double base = Math.max(0, Math.round(year[0] - year[1] - year[2]));
                double tax = Math.round(base * taxes.getJSONObject("pit").getDouble("rate"));
                double topay = Math.max(0, tax - year[3]);
                p.put("inc", round(inc)).put("inc2", round(year[0])).put("cst", round(cst)).put("cst2", round(year[1]))
                        .put("sum", round(inc - cst)).put("sum2", round(year[0] - year[1])).put("zuss", soc).put("zusz", hlt)
                        .put("adv", round(year[3])).put("tax", tax).put("topay", topay);
                year[3] += topay;
            } else if (what.equals("vat")) {
                double excess = year[4], due = outVat - inVat - excess;
                p.put("s_pl", round(sPl)).put("s_so", round(sSo)).put("s_ue", round(sUe)).put("s_ex", round(sEx))
                        .put("c_st", round(cSt)).put("c_ot", round(cOt)).put("sum_s", round(outVat)).put("sum_c", round(inVat))
                        .put("ex_pay", round(excess)).put("to_pay", round(Math.max(0, due))).put("to_ret", round(Math.max(0, -due)));
                year[4] = Math.max(0, -due);
            } else {
                p.put("soc", soc).put("hlt", hlt).put("fpf", fpf).put("sum", round(soc + hlt + fpf));
            }
            out.add(p);
        }
        return out;
    }

    /** The ZUS contributions of a year (the latest year listed up to it). */
    static JSONObject zus(JSONObject taxes, int year) throws Exception {
        JSONObject z = taxes.getJSONObject("zus");
        String pick = null;
        for (String y : new TreeSet<>(Req.keys(z))) if (pick == null || Integer.parseInt(y) <= year) pick = y;
        return z.getJSONObject(pick);
    }

    static double round(double v) {
        return Req.round(v, 2);
    }
}
