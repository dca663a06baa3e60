/*
 * Server stand-in, script "bookkeeping" (accounting module only): list and status of the monthly
 * PIT, VAT and ZUS periods (id = yyyymm), figured from the account's documents: VAT from the VAT
 * of sales and costs (an excess carried to the next month); PIT year-to-date from income less
 * costs less social ZUS at the rate of taxes.json, less the advances of earlier months; ZUS the
 * monthly contributions of taxes.json. "status" stores the value and date of a period.
 */
package stubserver;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONObject;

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
        return Req.rows(r.sortAndLimit(r.select(periods(r, what)), null), r.columns("id,ym"), null);
    }

    static boolean enabled(Req r) throws Exception {
        JSONObject s = r.account.getJSONObject("state");
        return s.optInt("accountingModule") >= 1 && s.optInt("accountingEnabled") >= 1;
    }

    /**
     * The sums of the account's documents per month ("yyyy-MM" of the tax date: the sale date,
     * else the issue date), in PLN (at the document's exchange rate), net unless said: [0] sales,
     * [1] costs, [2] VAT of sales, [3] VAT of costs, sales [4] domestic with VAT, [5] domestic
     * without VAT, [6] to the EU, [7] export, costs [8] fixed assets (+ST), [9] other. Proformas
     * and definitions count in no sum.
     */
    static TreeMap<String, double[]> months(Req r) throws Exception {
        TreeMap<String, double[]> m = new TreeMap<>();
        for (JSONObject d : Req.list(InvoicesScript.docs(r))) {
            String day = InvoicesScript.date(Req.str(d, "sdate")) ? Req.str(d, "sdate") : Req.str(d, "mdate");
            double[] s = m.computeIfAbsent(day.substring(0, 7), k -> new double[10]);
            boolean cost = d.optInt("buy") >= 1;
            if (d.optInt("def") >= 1 || !cost && Req.str(d, "type2").equals("+PF")) continue;
            double pln = d.optDouble("currval", 1), net = d.optDouble("vnetto", 0) * pln, vat = d.optDouble("vvat", 0) * pln;
            s[cost ? 1 : 0] += net;
            s[cost ? 3 : 2] += vat;
            if (cost) {
                s[Req.str(d, "cost2").equals("+ST") ? 8 : 9] += net;
            } else {
                JSONObject c = Store.find(r.store.countries, Req.str(d, "c1country"), "code", "name");
                s[c != null && !Req.str(c, "code").equals("PL") ? (c.optInt("eu") >= 1 ? 6 : 7) : vat == 0 ? 5 : 4] += net;
            }
        }
        return m;
    }

    /** The periods, oldest first: from the account's first month (or first document) to now. */
    static List<JSONObject> periods(Req r, String what) throws Exception {
        TreeMap<String, double[]> sums = months(r);
        YearMonth first = YearMonth.parse(r.account.getString("created").substring(0, 7)), last = YearMonth.now();
        for (String key : sums.keySet()) {
            YearMonth m = YearMonth.parse(key);
            first = m.isBefore(first) ? m : first;
            last = m.isAfter(last) ? m : last;
        }
        JSONObject taxes = r.store.taxes, books = r.account.getJSONObject("books").optJSONObject(what);
        double[] year = new double[5]; // income, costs, social ZUS, tax advances, VAT excess carried
        List<JSONObject> out = new ArrayList<>();
        for (YearMonth m = first; !m.isAfter(last); m = m.plusMonths(1)) {
            if (m.getMonthValue() == 1) year[0] = year[1] = year[2] = year[3] = 0;
            String ym = m.toString();
            double[] s = sums.getOrDefault(ym, new double[10]);
            JSONObject zus = zus(taxes, m.getYear());
            double soc = zus.optDouble("soc", 0), hlt = zus.optDouble("hlt", 0), fpf = zus.optDouble("fpf", 0);
            year[0] += s[0];
            year[1] += s[1];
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
                p.put("inc", Req.round(s[0])).put("inc2", Req.round(year[0])).put("cst", Req.round(s[1]))
                        .put("cst2", Req.round(year[1])).put("sum", Req.round(s[0] - s[1])).put("sum2", Req.round(year[0] - year[1]))
                        .put("zuss", soc).put("zusz", hlt).put("adv", Req.round(year[3])).put("tax", tax).put("topay", topay);
                year[3] += topay;
            } else if (what.equals("vat")) {
                double excess = year[4], due = s[2] - s[3] - excess;
                p.put("s_pl", Req.round(s[4])).put("s_so", Req.round(s[5])).put("s_ue", Req.round(s[6]))
                        .put("s_ex", Req.round(s[7])).put("c_st", Req.round(s[8])).put("c_ot", Req.round(s[9]))
                        .put("sum_s", Req.round(s[2])).put("sum_c", Req.round(s[3])).put("ex_pay", Req.round(excess))
                        .put("to_pay", Req.round(Math.max(0, due))).put("to_ret", Req.round(Math.max(0, -due)));
                year[4] = Math.max(0, -due);
            } else {
                p.put("soc", soc).put("hlt", hlt).put("fpf", fpf).put("sum", Req.round(soc + hlt + fpf));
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
}
