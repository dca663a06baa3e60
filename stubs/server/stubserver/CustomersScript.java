package stubserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** Script "customers": list, add, edit, update (from GUS), delete, gus captcha/read. */
class CustomersScript implements StubServer.Script {

    static final String FIELDS = "email,group,symbol,name,street,code,city,country,taxid,tueid,traid,krsid,pesel,"
            + "bname,baccount,bswift,dptype#,sphone,mphone,website,p2account#,p2account_vat#";

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONArray t = r.store.table(r.account, "customers");
        JSONObject c = Store.byId(t, r.num("id"));
        switch (r.action()) {
            case "list":
                List<JSONObject> recs = new ArrayList<>();
                for (JSONObject o : Req.list(t))
                    if ((!r.has("id") || o.optInt("id") == r.num("id"))
                            && r.matches(o, "name", "symbol", "taxid", "street", "code", "city", "email")) recs.add(o);
                return Req.rows(r.sortAndLimit(recs, null), r.columns("id,name"), null);
            case "add":
                if (r.str("name").isEmpty()) return Req.refuse("Podaj nazwę kontrahenta.");
                c = new JSONObject();
                r.fill(c, FIELDS, true);
                t.put(c.put("id", r.store.nextId(r.account, "customers")));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", c.getInt("id"));
            case "edit":
            case "update":
                if (c == null) return Req.refuse("Nie znaleziono kontrahenta.");
                if (r.body.has("name") && r.str("name").isEmpty()) return Req.refuse("Podaj nazwę kontrahenta.");
                r.fill(c, FIELDS, false);
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", c.getInt("id"));
            case "delete":
                if (c == null) return Req.refuse("Nie znaleziono kontrahenta.");
                Store.remove(t, c.getInt("id"));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", r.num("id"));
            case "gus":
                return r.what().equals("captcha") ? Gus.captcha(r) : Gus.read(r, true, true);
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }
}
