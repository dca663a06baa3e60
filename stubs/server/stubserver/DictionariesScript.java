/*
 * Server stand-in, script "dictionaries": list (one "what", or "all" with every section the app
 * parses), the actions gtu/exfields/v7rt, currencies (exchange rates), myaccounts, and add to the
 * account's own dictionaries that have "fields" (the body fields of a new row, "#": whole numbers;
 * the first one required). Rows come from the seed file dictionaries.json; the account's own
 * dictionaries start as a copy of their seed rows. Lists carry token2ut and token2md = MD5 of it.
 * Without "columns" a list uses the dictionary's own columns (those its single request sends).
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

class DictionariesScript implements StubServer.Script {

    static final String[] ALL = {"doctypes", "c2types", "stcars", "taxrates", "accounts", "employees", "groupcu",
            "groupgs", "labels", "paytypes", "units", "def_currencies", "pzvat", "languages", "costs_import",
            "proforma", "series", "myaccounts", "regions", "exfields", "gtu", "v7rt"};
    /** Column -> stored field, for the proforma list and the bank accounts. */
    static final Map<String, String> ALIAS = Map.of("number_txt", "nrdoc", "date_make", "mdate", "customer_id", "c1id",
            "customer_txt", "c1name", "customer_taxid", "c1taxid", "bank", "bank_name", "account", "bank_account",
            "swift", "bank_swift");
    static final Req.Col COL = (rec, c) -> ALIAS.containsKey(c) ? rec.opt(ALIAS.get(c)) : null;
    /** The texts sent as the hex of their UTF-8 bytes: the columns the app decodes (SessionState.decode). */
    static final Map<String, List<String>> HEX = Map.of("doctypes", List.of("name", "symbol"),
            "employees", List.of("fname", "sname"), "exfields", List.of("fcode", "fname", "fdesc"),
            "groupcu", List.of("name", "description"), "groupgs", List.of("name", "description"));

    @Override
    public JSONObject run(Req r) throws Exception {
        String action = r.action();
        switch (action) {
            case "list":
                if (r.what().equals("currencies")) return currencies(r);
                if (r.what().equals("all")) {
                    JSONObject o = new JSONObject();
                    for (String s : ALL) o.put(s, section(r, s, false));
                    return token(r, o);
                }
                JSONObject one = section(r, r.what(), true);
                return one == null ? Req.refuse("Nieznany słownik.") : token(r, one);
            case "gtu":
            case "exfields":
            case "v7rt":
                return token(r, section(r, action, true));
            case "add":
                return add(r, r.what());
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }

    static JSONObject token(Req r, JSONObject o) throws Exception {
        String ut = (r.account == null ? "seed" : r.account.getString("login") + "/" + r.account.optInt("rev"))
                + "/" + LocalDate.now();
        return o.put("token2ut", ut).put("token2md", Store.md5(ut));
    }

    /** One dictionary as {"rows":[…]} (def_currencies: the account's currency switches). */
    static JSONObject section(Req r, String name, boolean asked) throws Exception {
        JSONObject a = r.account;
        if (name.equals("def_currencies")) return new JSONObject(a.getJSONObject("settings").getJSONObject("def_currencies").toString());
        List<JSONObject> recs = new ArrayList<>();
        String cols;
        if (name.equals("myaccounts")) {
            cols = "id,name,number";
            for (JSONObject o : r.store.links(a)) {
                JSONObject co = o.getJSONObject("company");
                recs.add(Req.obj("id", o.getInt("id"), "name", Req.str(co, "cname").isEmpty() ? o.getString("login") : Req.str(co, "cname"),
                        "number", Req.str(co, "taxid").isEmpty() ? o.getString("login") : Req.str(co, "taxid")));
            }
        } else if (name.equals("proforma")) {
            cols = "id,type2,number_txt,date_make,customer_id,customer_txt,customer_taxid";
            for (JSONObject d : Req.list(InvoicesScript.docs(r)))
                if (Req.str(d, "type2").equals("+PF") && d.optInt("buy") < 1 && d.optInt("def") < 1) recs.add(d);
        } else {
            JSONObject seed = r.store.dicts.optJSONObject(name);
            if (seed == null) return null;
            cols = seed.getString("columns");
            recs = Req.list(r.store.dict(a, name));
        }
        List<String> hex = HEX.getOrDefault(name, List.of());
        Req.Col col = (rec, c) -> hex.contains(c) ? InvoicesScript.hex(Req.str(rec, c)) : COL.get(rec, c);
        if (!asked) return Req.rows(recs, Arrays.asList(cols.split(",")), col);
        return Req.rows(r.sortAndLimit(recs, COL), r.columns(cols), col);
    }

    /** Exchange-rate tables: "date" range, columns curr_<code> = PLN for one unit of that currency. */
    static JSONObject currencies(Req r) throws Exception {
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject t : Req.list(r.store.rates)) if (r.inRange("date", Req.str(t, "date"))) recs.add(t);
        Req.Col col = (rec, c) -> !c.startsWith("curr_") ? null
                : c.equals("curr_pln") ? 1.0 : rec.getJSONObject("rates").opt(c.substring(5).toUpperCase());
        return token(r, Req.rows(r.sortAndLimit(recs, col), r.columns("id,nbptab,date"), col));
    }

    /** A new row of one of the account's own dictionaries; a default flag (flag_def, flag_vat) moves to it. */
    static JSONObject add(Req r, String what) throws Exception {
        JSONObject seed = r.store.dicts.optJSONObject(what);
        if (seed == null || !seed.has("fields")) return Req.refuse("Tego słownika nie można zmieniać.");
        JSONArray t = r.store.table(r.account, what);
        JSONObject row = Req.obj("del", 0);
        r.fill(row, seed.getString("fields"), true);
        if (Req.str(row, seed.getString("fields").split(",")[0]).isEmpty()) return Req.refuse("Uzupełnij wymagane pola.");
        for (String flag : new String[] {"flag_def", "flag_vat"})
            if (row.optInt(flag) >= 1) for (JSONObject o : Req.list(t)) o.put(flag, 0);
        t.put(row.put("id", r.store.nextId(r.account, what)));
        r.store.save(r.account);
        return new JSONObject(row.toString()).put("ok", row.getInt("id"));
    }
}
