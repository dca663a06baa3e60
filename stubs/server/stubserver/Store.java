/*
 * The server stand-in's data: the seed files shipped in stubs/server/data (dictionaries,
 * countries, GUS companies, exchange rates, tax and ZUS rates, terms) and the accounts, one JSON
 * file per account in the data folder's "accounts" folder, kept in memory and written after each
 * change. An account holds its state (licence, pack, permissions), company data, settings and
 * tables.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

    final File dir;
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    final JSONObject dicts = new JSONObject(text("dictionaries.json"));
    final JSONObject template = new JSONObject(text("account.json"));
    final JSONObject taxes = new JSONObject(text("taxes.json"));
    final JSONArray countries = new JSONArray(text("countries.json"));
    final JSONArray gus = new JSONArray(text("gus.json"));
    final JSONArray rates = new JSONArray(text("rates.json"));
    int lastId;

    Store(File dir) throws Exception {
        this.dir = dir;
        File[] files = folder("accounts").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            JSONObject a = new JSONObject(Files.readString(files[i].toPath()));
            accounts.put(a.getString("login"), a);
            lastId = Math.max(lastId, a.getInt("id"));
        }
        for (JSONObject l : Req.list(dicts.getJSONObject("languages").getJSONArray("rows"))) l.put("icon", flag(l.getString("flag")));
    }

    /** A flag icon (Base64 PNG) of stripes: "h|v,rrggbb,…" (horizontal or vertical). */
    static String flag(String spec) {
        String[] p = spec.split(",");
        BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 1; i < p.length; i++) {
            g.setColor(new Color(Integer.parseInt(p[i], 16)));
            int n = p.length - 1;
            if (p[0].equals("v")) g.fillRect(24 * (i - 1) / n, 0, 24 / n + 1, 16);
            else g.fillRect(0, 16 * (i - 1) / n, 24, 16 / n + 1);
        }
        g.dispose();
        return Base64.getEncoder().encodeToString(Gus.encode(img, "png"));
    }

    static String text(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String name) {
        try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
            return in.readAllBytes();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    File folder(String name) {
        File f = new File(dir, name);
        f.mkdirs();
        return f;
    }

    /** The account of a login (e-mail, any case), or null. */
    public JSONObject account(String login) {
        return accounts.get(login == null ? "" : login.trim().toLowerCase());
    }

    /**
     * Sets a field of an account's state and saves it: licenseCount, subscriptionDays, pack,
     * pack_f/pack_k/pack_m, book2ok, accountingModule, accountingEnabled, paymentsEnabled,
     * billingCount, buyStatus, perms, active, links (logins the account may switch to). Nothing in the server
     * offers this: only a test's own call.
     */
    public synchronized void set(String login, String key, Object value) throws Exception {
        JSONObject a = account(login);
        a.getJSONObject("state").put(key, value);
        save(a);
    }

    /** The accounts an account may switch to (its "links", set only by a test through set). */
    List<JSONObject> links(JSONObject a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray links = a.getJSONObject("state").optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++)
            if (account(links.optString(i)) != null) l.add(account(links.optString(i)));
        return l;
    }

    JSONObject create(String login, String pass, String country) throws Exception {
        JSONObject a = new JSONObject(template.toString());
        a.put("login", login.toLowerCase()).put("pass", md5(pass)).put("id", ++lastId)
                .put("created", LocalDate.now().toString()).put("country", country);
        accounts.put(login.toLowerCase(), a);
        save(a);
        return a;
    }

    void save(JSONObject a) throws Exception {
        a.put("rev", a.optInt("rev") + 1);
        try {
            Files.writeString(new File(folder("accounts"), md5(a.getString("login")) + ".json").toPath(), a.toString(1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A table of the account; account dictionaries start as a copy of their seed rows. */
    JSONArray table(JSONObject a, String name) throws Exception {
        JSONObject t = a.getJSONObject("tables");
        if (!t.has(name)) {
            JSONObject seed = dicts.optJSONObject(name);
            t.put(name, seed == null ? new JSONArray() : new JSONArray(seed.getJSONArray("rows").toString()));
        }
        return t.getJSONArray(name);
    }

    /** A new id for a row of the table: above every id it has held. */
    int nextId(JSONObject a, String name) throws Exception {
        JSONObject seq = a.getJSONObject("seq");
        int n = seq.optInt(name);
        for (JSONObject r : Req.list(table(a, name))) n = Math.max(n, r.optInt("id"));
        seq.put(name, n + 1);
        return n + 1;
    }

    static JSONObject byId(JSONArray t, int id) throws Exception {
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).optInt("id") == id) return t.getJSONObject(i);
        return null;
    }

    static void remove(JSONArray t, int id) throws Exception {
        for (int i = t.length() - 1; i >= 0; i--) if (t.getJSONObject(i).optInt("id") == id) t.remove(i);
    }

    /** The rows of a dictionary: the account's copy for account dictionaries, else the seed. */
    JSONArray dict(JSONObject a, String name) throws Exception {
        JSONObject seed = dicts.optJSONObject(name);
        if (seed != null && seed.optInt("account") >= 1 && a != null) return table(a, name);
        return seed == null ? new JSONArray() : seed.getJSONArray("rows");
    }

    /** The first row of a dictionary whose field equals the text (case-insensitive). */
    JSONObject find(JSONObject a, String name, String text, String... fields) throws Exception {
        return find(dict(a, name), text, fields);
    }

    /** The first row whose field equals the text (case-insensitive), or null. */
    static JSONObject find(JSONArray rows, String text, String... fields) throws Exception {
        for (JSONObject r : Req.list(rows))
            for (String f : fields)
                if (!text.isEmpty() && Req.str(r, f).equalsIgnoreCase(text.trim())) return r;
        return null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
