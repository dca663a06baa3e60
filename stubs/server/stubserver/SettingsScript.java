/*
 * Server stand-in, script "settings": one case per section and action ("what.action"). The setup
 * form's "start.set" saves the company data and ends the setup. The settings screen's form
 * sections (company, taxes, logo, templates, messages) "get" their values and "set" them, replying
 * with the account info; "numbering" lists and sets the numbering formats of the document types;
 * "packs.get" lists the packs offered and the account's own; "disable" closes the account behind a
 * captcha.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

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
                return DictionariesScript.section(r, "packs", false).put("ok", 1)
                        .put("info", pack.isEmpty() ? AcinfoScript.NO_PACK : "Wykupiony pakiet: " + pack);
            }
            case "disable.captcha":
                return Gus.captcha(r);
            case "disable.set": {
                JSONObject refused = Gus.check(r, true);
                if (refused != null) return refused;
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
            if (set) {
                r.fill(o, s[2], false);
                r.store.save(r.account);
                return AcinfoScript.info(r);
            }
            for (String f : s[2].replace("#", "").split(",")) reply.put(f, o.has(f) ? o.get(f) : "");
            return reply;
        }
        return Req.refuse("Nieznana sekcja ustawień.");
    }

    /**
     * The numbering formats as rows (c1 field name "t<id>", c2 document type, c3 format: the
     * account's own, else the type's); set stores those the body has. A format needs {nr}.
     */
    static JSONObject numbering(Req r, boolean set) throws Exception {
        JSONObject formats = r.account.getJSONObject("settings").getJSONObject("formats");
        JSONArray rows = new JSONArray();
        for (JSONObject t : Req.list(r.store.dicts.getJSONObject("doctypes").getJSONArray("rows"))) {
            String key = "t" + t.getInt("id");
            if (set && r.has(key) && !r.str(key).contains("{nr}"))
                return Req.refuse("Format numeru musi zawierać {nr}: " + t.getString("name") + ".");
            rows.put(Req.obj("c1", key, "c2", t.getString("name"), "c3", formats.optString(t.getString("symbol"), t.getString("fmt"))));
        }
        if (!set) return Req.obj("ok", 1, "rows", rows);
        for (JSONObject t : Req.list(r.store.dicts.getJSONObject("doctypes").getJSONArray("rows")))
            if (r.has("t" + t.getInt("id"))) formats.put(t.getString("symbol"), r.str("t" + t.getInt("id")));
        r.store.save(r.account);
        return AcinfoScript.info(r);
    }
}
