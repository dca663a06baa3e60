/*
 * Server stand-in, script "acinfo": the account info of the logged-in account (also the body of
 * the login reply): company data and setup state, the account state as stored (licence, pack,
 * permissions), settings, income and cost totals and monthly sums computed from its documents, and
 * PIT/VAT/ZUS figures.
 */
package stubserver;

import java.time.LocalDate;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

class AcinfoScript implements StubServer.Script {

    static final String NO_PACK = "Brak wykupionego pakietu.";

    @Override
    public JSONObject run(Req r) throws Exception {
        return info(r);
    }

    static JSONObject info(Req r) throws Exception {
        JSONObject a = r.account, state = a.getJSONObject("state"), co = a.getJSONObject("company"),
                se = a.getJSONObject("settings");
        JSONObject o = Req.obj("ok", 1, "code", 0, "login", a.getString("login"), "id", a.getInt("id"));
        for (String k : Req.keys(state)) if (!k.equals("links")) o.put(k, state.get(k));
        String warning = Req.str(state, "pack").isEmpty() ? NO_PACK : "";
        JSONObject country = Store.find(r.store.countries, Req.str(a, "country"), "code", "name");
        o.put("openCount", Math.max(0, state.optInt("logins") - 1)).put("startupReady", 1)
                .put("packInfo", Req.obj("warning", warning).toString())
                .put("startupJson", Req.obj("show", state.optInt("paymentsEnabled"), "warning", warning).toString())
                .put("country2curr", country == null ? "PLN" : Req.str(country, "curr"))
                .put("country2curr2smb", country == null ? "zł" : Req.str(country, "smb"));
        o.put("companyName", Req.str(co, "cname")).put("street", Req.str(co, "street"))
                .put("houseNr", Req.str(co, "housenr")).put("flatNr", Req.str(co, "flatnr"))
                .put("postCode", Req.str(co, "code")).put("city", Req.str(co, "city"))
                .put("taxId", Req.str(co, "taxid")).put("setupDone", co.optInt("setupDone"));
        o.put("currency", Req.str(se, "currency")).put("currencySymbol", Req.str(se, "currencySymbol"))
                .put("defaultCurrency", Req.str(se, "currency")).put("vatPayer", se.optInt("vatPayer"))
                .put("showBruttoFlag", se.optInt("brutto")).put("defaultTaxRateId", se.optInt("defaultTaxRateId"))
                .put("defaultGtuId", se.optInt("defaultGtuId"));
        // net totals of this year and sums per month ("y2024m03"), from the stored documents
        String year = LocalDate.now().toString().substring(0, 4);
        double inc = 0, cst = 0;
        JSONArray mi = new JSONArray(), mc = new JSONArray();
        for (Map.Entry<String, double[]> e : BookkeepingScript.months(r).entrySet()) {
            String key = "y" + e.getKey().replace("-", "m");
            mi.put(new JSONArray().put(key).put(Req.round(e.getValue()[0])));
            mc.put(new JSONArray().put(key).put(Req.round(e.getValue()[1])));
            if (e.getKey().startsWith(year)) {
                inc += e.getValue()[0];
                cst += e.getValue()[1];
            }
        }
        o.put("incomeTotal", Req.round(inc)).put("costTotal", Req.round(cst)).put("monthlyIncome", mi).put("monthlyCost", mc);
        figures(r, o, "pit", "topay");
        figures(r, o, "vat", "to_pay");
        figures(r, o, "zus", "sum");
        return o;
    }

    /** xValue: due for the last closed month; xPaid/xTotal: paid (status 3) / due this year, texts. */
    static void figures(Req r, JSONObject o, String what, String field) throws Exception {
        double value = 0, paid = 0, total = 0;
        if (BookkeepingScript.enabled(r)) {
            String last = LocalDate.now().minusMonths(1).toString().substring(0, 7), year = last.substring(0, 4);
            List<JSONObject> ps = BookkeepingScript.periods(r, what);
            for (JSONObject p : ps) {
                double v = p.optDouble(field, 0);
                if (p.getString("ym").equals(last)) value = v;
                if (p.getString("ym").startsWith(year) && p.getString("ym").compareTo(last) <= 0) {
                    total += v;
                    if (p.optInt("status") == 3) paid += v;
                }
            }
        }
        o.put(what + "Value", Req.round(value)).put(what + "Paid", shown(paid)).put(what + "Total", shown(total));
    }

    /** An amount as the app shows amounts: "1 234,56 zł". */
    static String shown(double v) {
        return String.format(Locale.ROOT, "%,.2f", v).replace(',', ' ').replace('.', ',') + " zł";
    }
}
