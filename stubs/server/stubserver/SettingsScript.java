package stubserver;

import org.json.JSONObject;

/**
 * Script "settings": one case per section and action ("what.action"). The setup form's
 * "start.set" saves the company data and ends the setup; the settings screen's sections
 * (company, taxes, logo, numbering, templates, messages, disable, …) get their cases here.
 */
class SettingsScript implements StubServer.Script {

    static final String COMPANY = "cname,street,housenr,flatnr,code,city,taxid";

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONObject a = r.account, company = a.getJSONObject("company");
        switch (r.what() + "." + r.action()) {
            case "start.set":
                if (r.str("cname").isEmpty()) return Req.refuse("Podaj nazwę firmy.");
                for (String k : COMPANY.split(",")) company.put(k, r.str(k));
                company.put("setupDone", 1);
                r.store.save(a);
                return Req.obj("ok", 1);
            default:
                return Req.refuse("Nieznana sekcja ustawień.");
        }
    }
}
