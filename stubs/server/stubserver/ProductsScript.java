/*
 * Server stand-in, script "products": list, add, edit. The tax rate is found by id or symbol; a
 * price sent without its pair is computed from the other one and the rate; gtucode comes from the
 * GTU list.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductsScript implements StubServer.Script {

    static final String FIELDS = "type#,symbol,name,prcode,desc,cncode,gtuid#,vatid#,vatsm,unitid#,unitsm,pnetto%,pbrutto%";

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONArray t = r.store.table(r.account, "products");
        JSONObject p = Store.byId(t, r.num("id"));
        Req.Col col = (rec, c) -> c.equals("gtucode") ? gtu(r, rec.optInt("gtuid")) : null;
        switch (r.action()) {
            case "list":
                return Req.rows(r.sortAndLimit(r.select(Req.list(t), "name", "symbol", "desc", "prcode", "cncode"), col),
                        r.columns("id,name"), col);
            case "add":
            case "edit":
                if (r.action().equals("edit") && p == null) return Req.refuse("Nie znaleziono produktu.");
                if (r.str("name").isEmpty()) return Req.refuse("Podaj nazwę produktu.");
                boolean add = p == null;
                if (add) p = Req.obj("currency", Req.str(r.account.getJSONObject("settings"), "currency"));
                r.fill(p, FIELDS, add);
                JSONObject tax = InvoicesScript.tax(r, p.optInt("vatid"), Req.str(p, "vatsm"));
                if (tax != null) {
                    double rate = tax.optDouble("value", 0);
                    p.put("vatid", tax.getInt("id")).put("vatsm", Req.str(tax, "symbol"));
                    if (r.dbl("pbrutto") == 0) p.put("pbrutto", Req.round(p.optDouble("pnetto", 0) * (1 + rate)));
                    if (r.dbl("pnetto") == 0) p.put("pnetto", Req.round(p.optDouble("pbrutto", 0) / (1 + rate)));
                }
                if (add) t.put(p.put("id", r.store.nextId(r.account, "products")));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", p.getInt("id"));
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }

    static String gtu(Req r, int id) throws Exception {
        JSONObject g = Store.byId(r.store.dict(r.account, "gtu"), id);
        return g == null ? "" : Req.str(g, "code");
    }
}
