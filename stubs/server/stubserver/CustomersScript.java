/* Server stand-in, script "customers": list, add, edit, update (from GUS), delete, GUS lookup. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class CustomersScript implements StubServer.Script {

    static final String FIELDS = "email,group,symbol,name,street,code,city,country,taxid,tueid,traid,krsid,pesel,"
            + "bname,baccount,bswift,dptype#,sphone,mphone,website,p2account#,p2account_vat#";

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONArray t = r.store.table(r.account, "customers");
        JSONObject c = Store.byId(t, r.num("id"));
        switch (r.action()) {
            case "list":
                return Req.rows(r.sortAndLimit(r.select(Req.list(t), "name", "symbol", "taxid", "street", "code", "city", "email"), null),
                        r.columns("id,name"), null);
            case "add":
            case "edit":
            case "update":
                boolean add = r.action().equals("add");
                if (!add && c == null) return Req.refuse("Nie znaleziono kontrahenta.");
                if ((add || r.body.has("name")) && r.str("name").isEmpty()) return Req.refuse("Podaj nazwę kontrahenta.");
                if (add) c = new JSONObject();
                r.fill(c, FIELDS, add);
                if (add) t.put(c.put("id", r.store.nextId(r.account, "customers")));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", c.getInt("id"));
            case "delete":
                if (c == null) return Req.refuse("Nie znaleziono kontrahenta.");
                Store.remove(t, c.getInt("id"));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", r.num("id"));
            case "gus":
                return r.what().equals("captcha") ? Gus.captcha(r) : Gus.read(r, true);
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }
}
