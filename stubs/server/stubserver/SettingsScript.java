package stubserver;

import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Script "settings": one case per section and action ("what.action"). The setup form's
 * "start.set" saves the company data and ends the setup. The settings screen's form sections
 * (company, taxes, logo, templates, messages) "get" their values and "set" them, replying with
 * the account info; "numbering" lists and sets the numbering formats of the document types and
 * series; "packs.get" lists the packs offered and the account's own; "disable" closes the account
 * behind a captcha.
 */
class SettingsScript implements StubServer.Script {

    static final String COMPANY = "cname,street,housenr,flatnr,code,city,taxid";
    /** Each form section: the object of the account keeping its values, and their names ("#": whole numbers). */
    static final String[][] SECTIONS = {{"start", "company", COMPANY}, {"company", "company", COMPANY},
            {"taxes", "settings", "vatPayer#,brutto#,defaultTaxRateId#,defaultGtuId#"}, {"logo", "settings", "logo"},
            {"templates", "settings", "place,notices"}, {"messages", "settings", "mail_subject,mail_body,mail_copy#"}};

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONObject a = r.account, company = a.getJSONObject("company");
        switch (r.what() + "." + r.action()) {
            case "start.set":
            case "company.set":
                if (r.str("cname").isEmpty()) return Req.refuse("Podaj nazwę firmy.");
                company.put("setupDone", 1);
                return form(r, true);
            case "numbering.get":
            case "numbering.set":
                return numbering(r, r.action().equals("set"));
            case "packs.get": {
                String pack = Req.str(a.getJSONObject("state"), "pack");
                return Req.rows(Req.list(r.store.dicts.getJSONObject("packs").getJSONArray("rows")), Arrays.asList("id", "name", "price"), null)
                        .put("ok", 1).put("info", pack.isEmpty() ? AcinfoScript.NO_PACK : "Wykupiony pakiet: " + pack);
            }
            case "disable.captcha":
                return Gus.captcha(r);
            case "disable.set": {
                String[] s = Gus.SESSIONS.remove(r.str("xsid"));
                if (s == null || !s[1].equalsIgnoreCase(r.str("captcha"))) return Req.refuse("Błędny kod z obrazka.");
                a.getJSONObject("state").put("active", 0);
                r.store.save(a);
                return Req.obj("ok", 1);
            }
            default:
                return form(r, r.action().equals("set"));
        }
    }

    /** A form section's values, or (set) stores them from the body and replies with the account info. */
    static JSONObject form(Req r, boolean set) throws Exception {
        for (String[] s : SECTIONS) {
            if (!s[0].equals(r.what()) || !(set || r.action().equals("get"))) continue;
            JSONObject o = r.account.getJSONObject(s[1]), reply = Req.obj("ok", 1);
            for (String f : s[2].split(",")) {
                String k = f.replace("#", "");
                if (set) o.put(k, f.endsWith("#") ? (Object) r.num(k.toLowerCase()) : r.str(k.toLowerCase()));
                reply.put(k, o.opt(k) == null ? "" : o.opt(k));
            }
            if (!set) return reply;
            r.store.save(r.account);
            return AcinfoScript.info(r);
        }
        return Req.refuse("Nieznana sekcja ustawień.");
    }

    /**
     * The numbering formats as rows (c1 field name, c2 label, c3 format): "t<id>" of each document
     * type (the account's own format, else the type's), "s<id>" of each series; set stores those
     * the body has. A format needs {nr}.
     */
    static JSONObject numbering(Req r, boolean set) throws Exception {
        JSONObject formats = r.account.getJSONObject("settings").getJSONObject("formats");
        JSONArray rows = new JSONArray();
        for (JSONObject t : Req.list(r.store.dicts.getJSONObject("doctypes").getJSONArray("rows")))
            rows.put(Req.obj("c1", "t" + t.getInt("id"), "c2", t.getString("name"), "c3", formats.optString(t.getString("symbol"), t.getString("fmt")), "rec", t));
        for (JSONObject s : Req.list(r.store.dict(r.account, "series")))
            if (s.optInt("del") < 1) rows.put(Req.obj("c1", "s" + s.getInt("id"), "c2", Req.str(s, "name2"), "c3", Req.str(s, "format2"), "rec", s));
        for (JSONObject row : Req.list(rows))
            if (set && r.has(row.getString("c1")) && !r.str(row.getString("c1")).contains("{nr}"))
                return Req.refuse("Format numeru musi zawierać {nr}: " + row.getString("c2") + ".");
        for (JSONObject row : Req.list(rows)) {
            JSONObject rec = (JSONObject) row.remove("rec");
            String key = row.getString("c1");
            if (set && r.has(key) && key.startsWith("t")) formats.put(rec.getString("symbol"), r.str(key));
            else if (set && r.has(key)) rec.put("format2", r.str(key));
        }
        if (!set) return Req.obj("ok", 1, "rows", rows);
        r.store.save(r.account);
        return AcinfoScript.info(r);
    }
}
