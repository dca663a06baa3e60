/*
 * Server stand-in, script "invoices": sales (buy 0), costs (buy 1) and recurring definitions (def
 * 1) of the account: list with filters and totals, one document with items, new-document defaults
 * and numbering, e-mail defaults, number check, add/edit (validated, numbered, net/VAT/gross
 * computed per rate from the items), status, label, delete and the items for a final invoice
 * (fkitems).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

class InvoicesScript implements StubServer.Script {

    /** Header fields of the save body ("#" whole number, "%" number). */
    static final String HEADER = "kid#,type2,buy#,def#,series#,nrx#,nrdoc,place,cost2,car2#,mdate,sdate,tdate,pdate,"
            + "c1id#,c2id#,ptid#,status#,cdesc,lang,currency,currtab,currval%,currdt,paid%,bank_id#,bank_id_vat#,notices,"
            + "fv2par#,split2p#,nuvt#,wnt#,ius#,i28#,iup#,pvrn#,pf2fz#,pr2corr,v7rtid#,aufc#,aufq#,auem,aumsg";
    /** The item row of a document, c1…c23 in the order the app hands them to its document item (c17, c18: none kept). */
    static final List<String> ITEM = Arrays.asList(("seq,kid,name,cncode,discount,unitid,unitsm,count,vatid,vatsm,vatname,"
            + "rate,pnetto,pbrutto,net,gross,taxkind,taxref,pricemode,margin,product_id,gtuid,gtucode").split(","));
    static final String PARTY = "name,street,code,city,country,taxid,tueid,traid,krsid,email";

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONArray t = docs(r);
        JSONObject d = Store.byId(t, r.num("id"));
        switch (r.action()) {
            case "list":
                return list(r, t);
            case "default":
                return r.has("emt") ? mail(r, Store.byId(t, r.num("emt"))) : defaults(r);
            case "number":
                return number(r);
            case "add":
            case "edit":
                return save(r, t);
            case "fkitems":
                return fkItems(Store.byId(t, r.num("from")));
            case "status":
            case "label":
            case "delete":
                if (d == null) return Req.refuse("Nie znaleziono dokumentu.");
                if (r.action().equals("delete")) Store.remove(t, d.getInt("id"));
                else if (r.action().equals("label")) d.put("label", r.num("value"));
                else d.put("status", r.num("value")).put("pdate", r.str("pdate"));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", d.getInt("id"));
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }

    static JSONArray docs(Req r) throws Exception {
        return r.store.table(r.account, "invoices");
    }

    static boolean date(String s) {
        try {
            LocalDate.parse(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static JSONObject tax(Req r, int id, String text) throws Exception {
        JSONObject t = id >= 1 ? Store.byId(r.store.dict(r.account, "taxrates"), id) : null;
        return t != null ? t : r.store.find(r.account, "taxrates", text, "symbol", "name");
    }

    static JSONObject doctype(Req r, String type2) throws Exception {
        return r.store.find(r.account, "doctypes", type2, "symbol");
    }

    static JSONObject list(Req r, JSONArray t) throws Exception {
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject d : Req.list(t)) {
            List<JSONObject> items = Req.list(d.optJSONArray("items"));
            boolean keep = r.has("id") ? d.optInt("id") == r.num("id")
                    : (d.optInt("buy") >= 1) == (r.num("buy") >= 1) && (d.optInt("def") >= 1) == (r.num("def") >= 1)
                    && r.inRange("mdate", Req.str(d, "mdate")) && r.inRange("sdate", Req.str(d, "sdate"))
                    && r.inRange("vnetto", d.optDouble("vnetto", 0)) && r.inRange("vbrutto", d.optDouble("vbrutto", 0))
                    && (!r.has("type2") || Req.str(d, "type2").equals(r.str("type2")))
                    && (!r.has("status") || d.optInt("status") == r.num("status"))
                    && (r.num("label") < 1 || d.optInt("label") == r.num("label"))
                    && (r.num("ptid") < 1 || d.optInt("ptid") == r.num("ptid"))
                    && (r.num("include_customer") < 1 || d.optInt("c1id") == r.num("include_customer")
                        || d.optInt("c2id") == r.num("include_customer"))
                    && (r.num("include_product") < 1
                        || items.stream().anyMatch(it -> it.optInt("product_id") == r.num("include_product")))
                    && (r.matches(d, "nrdoc", "title", "c1name", "c1taxid", "cdesc", "notices")
                        || items.stream().anyMatch(it -> r.matches(it, "name")));
            if (keep) recs.add(d);
        }
        JSONObject o = Req.rows(r.sortAndLimit(recs, null), r.columns("id,nrdoc"), null);
        if (r.has("id") && o.getJSONArray("rows").length() > 0) {
            JSONObject row = o.getJSONArray("rows").getJSONObject(0), d = recs.get(0);
            JSONArray items = new JSONArray();
            for (JSONObject it : Req.list(d.optJSONArray("items"))) items.put(Req.row(it, ITEM, null));
            if (r.num("items") >= 1) row.put("items", items);
            if (r.num("efields") >= 1) row.put("efields", hex("{}")); // no extra-field values: the editor sends none
        }
        if (r.num("summary") >= 1) {
            double net = 0, vat = 0, gross = 0;
            for (JSONObject d : recs) {
                if (r.num("summary_ign_pf") >= 1 && Req.str(d, "type2").equals("+PF")) continue;
                if (r.num("summary_ign_s05") >= 1 && (d.optInt("status") == 0 || d.optInt("status") == 5)) continue;
                net += d.optDouble("vnetto", 0);
                vat += d.optDouble("vvat", 0);
                gross += d.optDouble("vbrutto", 0);
            }
            o.put("summary", 1).put("summary_count", recs.size()).put("summary_net", Req.round(net))
                    .put("summary_vat", Req.round(vat)).put("summary_grs", Req.round(gross));
        }
        return o;
    }

    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x));
        return b.toString();
    }

    // ---- numbering: "{nr}/{mm}/{yyyy}" of the type (the account's own format, else the type's);
    // counted per month when the format has {mm}, else per year. A document of the request's
    // "series" N >= 1 takes that series' format2 and its own counter, per month, per year or
    // continuous as its nm2 says (0, 1, 2: the app's nm dictionary)

    static JSONObject series(Req r) throws Exception {
        return r.num("series") < 1 ? null : Store.byId(r.store.dict(r.account, "series"), r.num("series"));
    }

    static String format(Req r, String type2) throws Exception {
        JSONObject t = doctype(r, type2), own = r.account.getJSONObject("settings").getJSONObject("formats");
        JSONObject s = series(r);
        String f = s != null ? Req.str(s, "format2") : t == null ? "" : own.optString(Req.str(t, "symbol"), Req.str(t, "fmt"));
        return f.contains("{nr}") ? f : "{nr}/{mm}/{yyyy}";
    }

    static String number(String fmt, String date, int nrx) {
        return fmt.replace("{nr}", Integer.toString(nrx)).replace("{mm}", date.substring(5, 7))
                .replace("{yyyy}", date.substring(0, 4)).replace("{yy}", date.substring(2, 4));
    }

    static int next(Req r, String type2, String date) throws Exception {
        JSONObject s = series(r);
        int nm = s != null ? s.optInt("nm2") : format(r, type2).contains("{mm}") ? 0 : 1;
        String period = date.substring(0, nm == 0 ? 7 : nm == 1 ? 4 : 0);
        int n = 0;
        for (JSONObject d : Req.list(docs(r)))
            if (d.optInt("buy") < 1 && d.optInt("def") < 1 && Req.str(d, "type2").equals(type2)
                    && d.optInt("series") == (s == null ? 0 : s.getInt("id"))
                    && Req.str(d, "mdate").startsWith(period)) n = Math.max(n, d.optInt("nrx"));
        return n + 1;
    }

    /** The counter in a typed number, read by the format; 0 if the number doesn't follow it. */
    static int parse(String fmt, String number) {
        String re = Pattern.quote(fmt).replace("{nr}", "\\E(\\d+)\\Q").replace("{mm}", "\\E\\d{2}\\Q")
                .replace("{yyyy}", "\\E\\d{4}\\Q").replace("{yy}", "\\E\\d{2}\\Q");
        Matcher m = Pattern.compile(re).matcher(number.trim());
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }

    static JSONObject defaults(Req r) throws Exception {
        JSONObject se = r.account.getJSONObject("settings"), co = r.account.getJSONObject("company");
        String type2 = r.has("type2") ? r.str("type2") : "+FV";
        String mdate = date(r.str("mdate")) ? r.str("mdate") : LocalDate.now().toString();
        int nrx = r.has("nrx") ? Math.max(1, r.num("nrx")) : next(r, type2, mdate);
        String place = Req.str(se, "place").isEmpty() ? Req.str(co, "city") : Req.str(se, "place");
        JSONObject o = Req.obj("ok", 1, "pvat", se.optInt("vatPayer"), "type2s", type2, "title2s", title(r, type2),
                "type2c", type2, "title2c", title(r, type2), "place", place, "notices", Req.str(se, "notices"),
                "nrx", nrx, "nrdoc", number(format(r, type2), mdate, nrx));
        String cur = r.has("currency") ? r.str("currency").toUpperCase() : Req.str(se, "currency");
        JSONObject table = null;
        for (JSONObject t : Req.list(r.store.rates))
            if (Req.str(t, "date").compareTo(mdate) < 0 && (table == null || Req.str(t, "date").compareTo(Req.str(table, "date")) > 0)) table = t;
        boolean pln = cur.equals("PLN") || table == null;
        o.put("currency", cur).put("currval", pln ? 1.0 : table.getJSONObject("rates").optDouble(cur, 1.0))
                .put("currtab", pln ? "" : Req.str(table, "nbptab")).put("currdt", pln ? "" : Req.str(table, "date"));
        for (JSONObject b : Req.list(r.store.dict(r.account, "accounts"))) {
            if (b.optInt("flag_def") >= 1 && !o.has("bank_def_std")) o.put("bank_def_std", b.getInt("id"));
            if (b.optInt("flag_vat") >= 1 && !o.has("bank_def_vat")) o.put("bank_def_vat", b.getInt("id"));
        }
        return o;
    }

    static String title(Req r, String type2) throws Exception {
        JSONObject t = doctype(r, type2);
        return t == null ? type2 : Req.str(t, "name");
    }

    /** E-mail defaults of a document: the customer's address, subject and text from the templates. */
    static JSONObject mail(Req r, JSONObject d) throws Exception {
        if (d == null) return Req.refuse("Nie znaleziono dokumentu.");
        JSONObject se = r.account.getJSONObject("settings");
        JSONObject c = Store.byId(r.store.table(r.account, "customers"), d.optInt("c1id"));
        String email = c != null && !Req.str(c, "email").isEmpty() ? Req.str(c, "email") : Req.str(d, "c1email");
        return Req.obj("ok", 1, "email", email, "subject", fill(r, d, Req.str(se, "mail_subject")),
                "message", fill(r, d, Req.str(se, "mail_body")), "active", se.optInt("mail_copy"));
    }

    static String fill(Req r, JSONObject d, String text) throws Exception {
        return text.replace("{title}", Req.str(d, "title")).replace("{nrdoc}", Req.str(d, "nrdoc"))
                .replace("{gross}", Req.money(d.optDouble("vbrutto", 0))).replace("{currency}", Req.str(d, "currency"))
                .replace("{tdate}", Req.str(d, "tdate")).replace("{company}", Req.str(r.account.getJSONObject("company"), "cname"));
    }

    static JSONObject number(Req r) throws Exception {
        String type2 = r.str("doctype"), mdate = date(r.str("mdate")) ? r.str("mdate") : LocalDate.now().toString();
        int nrx = parse(format(r, type2), r.str("number"));
        // The check names no series: a number in one of the type's series formats gives its counter
        for (JSONObject s : Req.list(r.store.dict(r.account, "series")))
            if (nrx < 1 && Req.str(s, "type2").equals(type2)) nrx = parse(Req.str(s, "format2"), r.str("number"));
        return Req.obj("ok", 1, "nrx", nrx >= 1 ? nrx : next(r, type2, mdate), "extra", r.str("extra"));
    }

    static JSONObject save(Req r, JSONArray t) throws Exception {
        JSONObject old = Store.byId(t, r.num("id"));
        if (r.action().equals("edit") && old == null) return Req.refuse("Nie znaleziono dokumentu.");
        JSONObject d = Req.obj("label", old == null ? 0 : old.optInt("label"));
        r.fill(d, HEADER, true);
        List<String> errors = new ArrayList<>();
        String type2 = Req.str(d, "type2"), mdate = Req.str(d, "mdate");
        boolean sale = d.optInt("buy") < 1 && d.optInt("def") < 1;
        if (doctype(r, type2) == null) errors.add("Nieznany rodzaj dokumentu.");
        if (!date(mdate)) errors.add("Nieprawidłowa data wystawienia.");
        if (Req.str(d, "sdate").isEmpty()) d.put("sdate", mdate);
        else if (!date(Req.str(d, "sdate"))) errors.add("Nieprawidłowa data sprzedaży.");
        JSONArray customers = r.store.table(r.account, "customers");
        JSONObject c1 = Store.byId(customers, d.optInt("c1id")), c2 = Store.byId(customers, d.optInt("c2id"));
        if (c1 == null && !type2.equals("+DW")) errors.add("Wybierz kontrahenta.");
        JSONArray items = new JSONArray();
        for (JSONObject in : Req.list(r.body.optJSONArray("items")))
            if (!Req.str(in, "product").isEmpty()) items.put(item(r, in, items.length() + 1, d.optInt("buy") >= 1));
        if (items.length() == 0) errors.add("Dodaj co najmniej jedną pozycję.");
        if (d.optInt("buy") >= 1 && Req.str(d, "nrdoc").isEmpty()) errors.add("Podaj numer dokumentu.");
        if (sale && errors.isEmpty()) {
            String fmt = format(r, type2);
            if (Req.str(d, "nrdoc").isEmpty()) {
                d.put("nrx", next(r, type2, mdate));
                d.put("nrdoc", number(fmt, mdate, d.getInt("nrx")));
            } else if (parse(fmt, Req.str(d, "nrdoc")) >= 1) d.put("nrx", parse(fmt, Req.str(d, "nrdoc")));
            for (JSONObject o : Req.list(t))
                if (o != old && o.optInt("buy") < 1 && o.optInt("def") < 1 && Req.str(o, "type2").equals(type2)
                        && Req.str(o, "nrdoc").equals(Req.str(d, "nrdoc"))) errors.add("Numer " + Req.str(d, "nrdoc") + " jest już użyty.");
        }
        if (!errors.isEmpty()) {
            JSONObject e = new JSONObject();
            for (int i = 0; i < errors.size(); i++) e.put(Integer.toString(i + 1), errors.get(i));
            return Req.obj("ok", 0, "id", 0, "errors", e);
        }
        int id = old != null ? old.getInt("id") : r.store.nextId(r.account, "invoices");
        if (Req.str(d, "nrdoc").isEmpty()) d.put("nrdoc", "Definicja " + id);
        if (Req.str(d, "currency").isEmpty()) d.put("currency", Req.str(r.account.getJSONObject("settings"), "currency"));
        if (d.optDouble("currval", 0) <= 0) d.put("currval", 1.0);
        JSONObject pay = Store.byId(r.store.dict(r.account, "paytypes"), d.optInt("ptid"));
        if (Req.str(d, "tdate").isEmpty() && pay != null) d.put("tdate", LocalDate.parse(mdate).plusDays(pay.optInt("term")).toString());
        d.put("id", id).put("title", title(r, type2)).put("items", items).put("brutto", 0);
        for (JSONObject it : Req.list(items)) if (it.optInt("pricemode") >= 1) d.put("brutto", 1);
        for (String f : PARTY.split(",")) {
            d.put("c1" + f, c1 == null ? "" : Req.str(c1, f));
            d.put("c2" + f, c2 == null ? "" : Req.str(c2, f));
        }
        for (String[] b : new String[][] {{"bank_id", ""}, {"bank_id_vat", "_vat"}}) {
            JSONObject acc = Store.byId(r.store.dict(r.account, "accounts"), d.optInt(b[0]));
            for (String f : new String[] {"bank_name", "bank_account", "bank_swift"}) d.put(f + b[1], acc == null ? "" : Req.str(acc, f));
        }
        JSONObject who = Store.byId(r.store.dict(r.account, "employees"), r.num("issuing"));
        d.put("issuing_id", r.num("issuing")).put("issuing", who == null ? "" : (Req.str(who, "fname") + " " + Req.str(who, "sname")).trim());
        double net = 0, vat = 0;
        for (JSONObject p : Req.list(perRate(d))) {
            net += p.getDouble("net");
            vat += p.getDouble("vat");
        }
        d.put("vnetto", Req.round(net)).put("vvat", Req.round(vat)).put("vbrutto", Req.round(net + vat));
        if (old != null) Store.remove(t, id);
        t.put(d);
        r.store.save(r.account);
        return Req.obj("ok", 1, "id", id);
    }

    /**
     * One stored item: a sale's value is its quantity times its unit price less the discount (%),
     * a cost's the value sent; net or gross as sent (gross with "pbrutto"/"vbrutto"), the other
     * at the item's rate.
     */
    static JSONObject item(Req r, JSONObject in, int seq, boolean cost) throws Exception {
        JSONObject tax = tax(r, 0, Req.str(in, "vatsm"));
        JSONObject unit = r.store.find(r.account, "units", Req.str(in, "unitsm"), "name", "symbol");
        double rate = tax == null ? 0 : tax.optDouble("value", 0), count = in.has("count") ? Req.dbl(in, "count") : 1;
        int mode = in.has("pbrutto") || in.has("vbrutto") ? 1 : 0;
        double price = Req.dbl(in, mode == 1 ? "pbrutto" : "pnetto");
        double value = Req.round(cost ? Req.dbl(in, mode == 1 ? "vbrutto" : "vnetto")
                : count * price * (1 - Req.dbl(in, "discount") / 100));
        double net = mode == 1 ? Req.round(value / (1 + rate)) : value, gross = mode == 1 ? value : Req.round(value * (1 + rate));
        double pn = cost ? (count == 0 ? net : Req.round(net / count)) : mode == 1 ? Req.round(price / (1 + rate)) : price;
        double pb = cost ? (count == 0 ? gross : Req.round(gross / count)) : mode == 1 ? price : Req.round(pn * (1 + rate));
        JSONObject it = Req.obj("seq", seq, "kid", Req.num(in, "kid"), "name", Req.str(in, "product"),
                "cncode", Req.str(in, "cncode"), "discount", Req.dbl(in, "discount"), "unitid", unit == null ? 0 : unit.getInt("id"),
                "unitsm", Req.str(in, "unitsm"), "count", count, "vatid", tax == null ? 0 : tax.getInt("id"),
                "vatsm", tax == null ? Req.str(in, "vatsm") : Req.str(tax, "symbol"), "vatname", tax == null ? "" : Req.str(tax, "name"),
                "rate", rate, "pnetto", pn, "pbrutto", pb, "net", net, "gross", gross,
                "pricemode", mode, "margin", Req.num(in, "margin"), "product_id", Req.num(in, "product_id"), "gtuid", Req.num(in, "gtuid"));
        return it.put("gtucode", ProductsScript.gtu(r, it.getInt("gtuid")));
    }

    /**
     * Net, VAT and gross per tax rate: VAT from the net sum of each rate (from the gross sum in
     * gross-price documents); a correction counts its items after (kid 0) less those before (kid -1).
     */
    static JSONArray perRate(JSONObject d) throws Exception {
        boolean correction = Req.str(d, "type2").startsWith("+KOR"), gross = d.optInt("brutto") >= 1;
        Map<String, double[]> m = new LinkedHashMap<>();
        for (JSONObject it : Req.list(d.optJSONArray("items"))) {
            if (it.optInt("kid") < 0 && !correction) continue;
            int sign = it.optInt("kid") < 0 ? -1 : 1;
            double[] s = m.computeIfAbsent(Req.str(it, "vatsm"), k -> new double[] {it.optDouble("rate", 0), 0});
            s[1] += sign * it.optDouble(gross ? "gross" : "net", 0);
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, double[]> e : m.entrySet()) {
            double[] s = e.getValue();
            double net = gross ? Req.round(s[1] / (1 + s[0])) : Req.round(s[1]);
            double vat = gross ? Req.round(s[1] - net) : Req.round(net * s[0]);
            a.put(Req.obj("vatsm", e.getKey(), "rate", s[0], "net", net, "vat", vat, "gross", Req.round(net + vat)));
        }
        return a;
    }

    /** The items of a document (an advance invoice) for its final invoice, with named keys. */
    static JSONObject fkItems(JSONObject d) throws Exception {
        if (d == null) return Req.refuse("Nie znaleziono dokumentu.");
        JSONArray rows = new JSONArray();
        for (JSONObject it : Req.list(d.optJSONArray("items")))
            if (it.optInt("kid") >= 0)
                rows.put(Req.obj("name", Req.str(it, "name"), "unitid", it.optInt("unitid"), "gtuid", it.optInt("gtuid"),
                        "vatid", it.optInt("vatid"), "count", it.optDouble("count"), "pnetto", it.optDouble("pnetto"),
                        "pbrutto", it.optDouble("pbrutto"), "discount", it.optDouble("discount"),
                        "vnetto", it.optDouble("net"), "vbrutto", it.optDouble("gross")));
        return Req.obj("ok", 1, "count", rows.length(), "rows", rows);
    }
}
