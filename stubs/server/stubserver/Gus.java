/*
 * Server stand-in: the GUS company registry is outside, so this plain stand-in finds companies by
 * tax number (NIP) in the data file gus.json, behind a session opened by a captcha step (a small
 * PNG whose text the customer form types back).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONObject;

class Gus {

    /** 5x7 digit glyphs, one base-32 digit per row (bit 4 = left column), no font needed. */
    static final String[] DIGITS = "ehjlphe 4c4444e eh1248v v2421he 26aiv22 vgu11he 68guhhe v124888 ehhehhe ehhf12c".split(" ");
    static final SecureRandom RND = new SecureRandom();
    /** xsid -> {session, captcha text}, for the server's lifetime. */
    static final Map<String, String[]> SESSIONS = new HashMap<>();
    static String last = "";

    static JSONObject captcha(Req r) throws Exception {
        String text = random("0123456789", 5);
        String xsid = random("0123456789abcdef", 16), session = random("0123456789abcdef", 32);
        SESSIONS.put(xsid, new String[] {session, text});
        last = text;
        return Req.obj("ok", 1, "xsid", xsid, "session", session, "file", png(text));
    }

    /**
     * Null when the GUS session of "xsid" (or of the X-Session header) is open and, where a
     * captcha is needed or typed, "captcha" matches its image (else the session ends); otherwise
     * the refusal.
     */
    static JSONObject check(Req r, boolean needCaptcha) throws Exception {
        String[] s = SESSIONS.get(r.str("xsid"));
        if (s == null)
            for (String[] v : SESSIONS.values()) if (!r.session.isEmpty() && v[0].equals(r.session)) s = v;
        if (s == null) return Req.refuse("Sesja wygasła: pobierz nowy kod.");
        if ((needCaptcha || r.has("captcha")) && !r.str("captcha").equalsIgnoreCase(s[1])) {
            SESSIONS.values().remove(s);
            return Req.refuse("Błędny kod z obrazka.");
        }
        return null;
    }

    /**
     * Finds the company of "gusid" behind a session (see check). The customer form needs the
     * captcha and gets the house and flat number inside "street".
     */
    static JSONObject read(Req r, boolean customerForm) throws Exception {
        JSONObject refused = check(r, customerForm);
        if (refused != null) return refused;
        String nip = r.str("gusid").replaceAll("[^0-9]", "");
        for (JSONObject c : Req.list(r.store.gus)) {
            if (!Req.str(c, "nip").equals(nip) || nip.isEmpty()) continue;
            JSONObject o = Req.obj("ok", 1, "id", r.num("id"));
            for (String k : Req.keys(c)) o.put(k, c.get(k));
            if (customerForm) {
                String no = Req.str(c, "housenr") + (Req.str(c, "flatnr").isEmpty() ? "" : "/" + Req.str(c, "flatnr"));
                o.put("street", (Req.str(c, "street") + " " + no).trim());
            }
            return o;
        }
        return Req.refuse("Nie znaleziono podmiotu o NIP " + nip + ".");
    }

    static String random(String chars, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RND.nextInt(chars.length())));
        return b.toString();
    }

    static String png(String text) {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.GRAY);
        for (int i = 0; i < 6; i++) g.drawLine(RND.nextInt(120), RND.nextInt(40), RND.nextInt(120), RND.nextInt(40));
        g.setColor(Color.BLACK);
        for (int i = 0; i < text.length(); i++)
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 5; x++)
                    if ((Integer.parseInt(DIGITS[text.charAt(i) - '0'].substring(y, y + 1), 32) & (16 >> x)) != 0)
                        g.fillRect(10 + i * 21 + x * 3, 6 + y * 4, 3, 4);
        g.dispose();
        return Base64.getEncoder().encodeToString(encode(img, "png"));
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
