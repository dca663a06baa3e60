/*
 * One request to the server stand-in: the JSON body, the credentials and the account they open;
 * plus the helpers every script shares: typed field reads, columns -> cN rows, sorting, filters
 * and reply objects.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class Req {

    /** Reads a stored record's value for a requested column (aliases, computed columns). */
    public interface Col {
        Object get(JSONObject rec, String col) throws Exception;
    }

    final Store store;
    final String pass, session;
    final JSONObject body;
    JSONObject account;

    Req(Store store, String text, String login, String pass, String session) {
        this.store = store;
        this.pass = pass == null ? "" : pass.trim().toLowerCase();
        this.session = session == null ? "" : session.trim();
        this.body = parse(text);
        this.account = store.account(login);
    }

    /** 0 when the credentials open an active account, 1 when they don't, 7 when it is not active. */
    int authCode() throws Exception {
        if (account == null || !account.optString("pass").equals(pass)) return 1;
        return account.getJSONObject("state").optInt("active") >= 1 ? 0 : 7;
    }

    /** Parses the JSON body; keys case-folded. A body that isn't JSON reads as empty. */
    static JSONObject parse(String text) {
        try {
            return fold(new JSONObject(text == null ? "" : text.trim()));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    static JSONObject fold(JSONObject o) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys(o)) r.put(k.trim().toLowerCase(), o.opt(k));
        return r;
    }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        o.keys().forEachRemaining(l::add);
        return l;
    }

    // ---- typed reads (numbers may come as strings) ----

    String str(String k) {
        return str(body, k);
    }

    int num(String k) {
        return (int) dbl(body, k);
    }

    double dbl(String k) {
        return dbl(body, k);
    }

    boolean has(String k) {
        return body.has(k) && !str(k).isEmpty();
    }

    String action() {
        return str("action").toLowerCase();
    }

    String what() {
        return str("what").toLowerCase();
    }

    static String str(JSONObject o, String k) {
        Object v = o.opt(k);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    static int num(JSONObject o, String k) {
        return (int) dbl(o, k);
    }

    static double dbl(JSONObject o, String k) {
        return parse(str(o, k), 0);
    }

    /** A number (a comma taken as the decimal point), or the default. */
    static double parse(String s, double dflt) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** An amount rounded to whole grosze (2 places, half up). */
    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /**
     * Copies body fields (read case-folded) into a record: "name" text, "name#" whole number,
     * "name%" number; with all, a field the record lacks is put even when the body lacks it.
     */
    void fill(JSONObject rec, String spec, boolean all) throws Exception {
        for (String f : spec.split(",")) {
            String k = f.replaceAll("[#%]$", ""), b = k.toLowerCase();
            if (!body.has(b) && !(all && !rec.has(k))) continue;
            rec.put(k, f.endsWith("#") ? (Object) num(b) : f.endsWith("%") ? (Object) dbl(b) : str(b));
        }
    }

    // ---- replies ----

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject refuse(String message) throws Exception {
        return obj("ok", 0, "id", 0, "error", message);
    }

    /** The column names of the request (trimmed, case-folded), or the given default list. */
    List<String> columns(String fallback) {
        String c = has("columns") ? str("columns") : fallback;
        List<String> l = new ArrayList<>();
        for (String s : c.split(",")) if (!s.trim().isEmpty()) l.add(s.trim().toLowerCase());
        return l;
    }

    /** {"rows":[{"c1":…}]}: cN is the N-th requested column of each record. */
    static JSONObject rows(List<JSONObject> recs, List<String> cols, Col col) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject rec : recs) rows.put(row(rec, cols, col));
        return obj("rows", rows);
    }

    static JSONObject row(JSONObject rec, List<String> cols, Col col) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < cols.size(); i++) {
            Object v = value(rec, cols.get(i), col);
            row.put("c" + (i + 1), v == null ? "" : v);
        }
        return row;
    }

    /** Sorts by "col [asc|desc], …" (numbers as numbers), then applies "limit". */
    List<JSONObject> sortAndLimit(List<JSONObject> recs, Col col) throws Exception {
        List<String[]> by = new ArrayList<>();
        for (String part : str("sortby").toLowerCase().split(","))
            if (!part.trim().isEmpty()) by.add(part.trim().split("\\s+"));
        List<Object[]> keyed = new ArrayList<>();
        for (JSONObject rec : recs) {
            Object[] k = new Object[by.size() + 1];
            for (int i = 0; i < by.size(); i++) k[i] = value(rec, by.get(i)[0], col);
            k[by.size()] = rec;
            keyed.add(k);
        }
        keyed.sort((a, b) -> {
            for (int i = 0; i < by.size(); i++) {
                int c = compare(a[i], b[i]) * (by.get(i).length > 1 && by.get(i)[1].equals("desc") ? -1 : 1);
                if (c != 0) return c;
            }
            return 0;
        });
        List<JSONObject> l = new ArrayList<>();
        for (Object[] k : keyed) l.add((JSONObject) k[by.size()]);
        int limit = num("limit");
        return limit >= 1 && l.size() > limit ? new ArrayList<>(l.subList(0, limit)) : l;
    }

    static Object value(JSONObject rec, String c, Col col) throws Exception {
        Object v = col == null ? null : col.get(rec, c);
        return v == null ? rec.opt(c) : v;
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
    }

    /** A "from|to" filter (inclusive), compared as numbers when both ends are numbers. */
    boolean inRange(String key, Object v) {
        if (!has(key)) return true;
        String[] ft = (str(key) + "|").split("\\|", -1);
        if (v instanceof Number) {
            double x = ((Number) v).doubleValue();
            return x >= parse(ft[0], -Double.MAX_VALUE) && x <= parse(ft[1], Double.MAX_VALUE);
        }
        String s = String.valueOf(v);
        return (ft[0].isEmpty() || s.compareTo(ft[0]) >= 0) && (ft[1].isEmpty() || s.compareTo(ft[1]) <= 0);
    }

    /** The "search" text found in one of the fields (case-insensitive with "icase":1). */
    boolean matches(JSONObject rec, String... fields) {
        if (!has("search")) return true;
        boolean icase = num("icase") >= 1;
        String q = icase ? str("search").toLowerCase() : str("search");
        for (String f : fields) {
            String v = str(rec, f);
            if ((icase ? v.toLowerCase() : v).contains(q)) return true;
        }
        return false;
    }

    /** The records of the asked "id" (all without one) that the "search" text is found in. */
    List<JSONObject> select(List<JSONObject> recs, String... fields) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : recs) if ((!has("id") || o.optInt("id") == num("id")) && matches(o, fields)) l.add(o);
        return l;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }
}
