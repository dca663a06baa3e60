/*
 * Server stand-in, script "files": get (the PDF of a stored document; setstat moves a status up to
 * 2 to that value), send (mail is outside: the message with the PDF attached is written to the
 * data folder's "outbox"), and list/mini/rename/save/open of the scanned cost images kept in
 * "scans" (save stores a new scan, or a new image of a stored one).
 */
package stubserver;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

class FilesScript implements StubServer.Script {

    static final Req.Col SCAN = (rec, c) -> c.equals("sdate") ? rec.opt("idate") : null;

    @Override
    public JSONObject run(Req r) throws Exception {
        JSONObject d = Store.byId(InvoicesScript.docs(r), r.num("id"));
        JSONArray scans = r.store.table(r.account, "scans");
        JSONObject scan = Store.byId(scans, r.num("id"));
        switch (r.action()) {
            case "get":
            case "send":
                if (d == null) return Req.refuse("Nie znaleziono dokumentu.");
                boolean send = r.action().equals("send");
                if (send && !r.str("email").matches("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+"))
                    return Req.refuse("Podaj prawidłowy adres e-mail.");
                byte[] pdf = InvoicePdf.make(r, d, r.num("ptype") == 5);
                int status = send ? 1 : r.num("setstat");
                if (status >= 1 && d.optInt("status") <= 2) d.put("status", status);
                if (send) outbox(r, d, pdf);
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", d.getInt("id"), "file", Base64.getEncoder().encodeToString(pdf));
            case "list":
                return Req.rows(r.sortAndLimit(Req.list(scans), SCAN), r.columns("id,idate,xfile,title"), SCAN);
            case "mini":
                JSONObject mini = new JSONObject();
                int n = 0;
                for (String x : r.str("xids").split(",")) {
                    JSONObject s = Store.byId(scans, (int) Req.parse(x, 0));
                    if (s == null) continue;
                    n++;
                    mini.put("m" + n + "xid", s.getInt("id")).put("m" + n + "img", thumb(file(r, s)));
                }
                return Req.obj("ok", 1, "count", n, "mini", mini);
            case "rename":
                if (scan == null) return Req.refuse("Nie znaleziono pliku.");
                scan.put("title", r.str("title"));
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", scan.getInt("id"), "title", Req.str(scan, "title"));
            case "save":
                byte[] image = Base64.getMimeDecoder().decode(r.str("file"));
                if (ImageIO.read(new ByteArrayInputStream(image)) == null) return Req.refuse("Nieprawidłowy obraz.");
                if (scan == null && r.num("id") >= 1) return Req.refuse("Nie znaleziono pliku.");
                if (scan == null) {
                    int id = r.store.nextId(r.account, "scans");
                    String day = LocalDate.now().toString();
                    scan = Req.obj("id", id, "idate", day, "xfile", r.account.getInt("id") + "-" + id + ".jpg", "title", "Skan " + day);
                    scans.put(scan);
                }
                Files.write(file(r, scan).toPath(), image);
                r.store.save(r.account);
                return Req.obj("ok", 1, "id", scan.getInt("id"));
            case "open":
                File f = scan == null ? null : file(r, scan);
                if (f == null || !f.exists()) return Req.refuse("Nie znaleziono pliku.");
                return Req.obj("ok", 1, "id", scan.getInt("id"), "file", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }

    static String name(JSONObject d) {
        return (Req.str(d, "title") + " " + Req.str(d, "nrdoc")).replaceAll("[^\\p{L}\\p{N}.-]+", "_") + ".pdf";
    }

    /** The image file of a stored scan (JPEG or PNG bytes). */
    static File file(Req r, JSONObject scan) {
        return new File(r.store.folder("scans"), Req.str(scan, "xfile"));
    }

    static String thumb(File f) throws Exception {
        BufferedImage img = f.exists() ? ImageIO.read(f) : null;
        if (img == null) return "";
        double k = Math.min(1, 160.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        t.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        return Base64.getEncoder().encodeToString(Gus.encode(t, "jpg"));
    }

    /** Writes the message as a MIME mail with the PDF attached into the outbox folder. */
    static void outbox(Req r, JSONObject d, byte[] pdf) throws Exception {
        Base64.Encoder mime = Base64.getMimeEncoder();
        String b = "=_stub_" + System.nanoTime(), subject = Base64.getEncoder().encodeToString(r.str("subject").getBytes(StandardCharsets.UTF_8));
        String mail = "From: " + r.account.getString("login") + "\r\nTo: " + r.str("email") + "\r\nSubject: =?UTF-8?B?" + subject
                + "?=\r\nDate: " + ZonedDateTime.now().format(DateTimeFormatter.RFC_1123_DATE_TIME)
                + "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + b + "\"\r\n\r\n--" + b
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + mime.encodeToString(r.str("message").getBytes(StandardCharsets.UTF_8)) + "\r\n--" + b
                + "\r\nContent-Type: application/pdf; name=\"" + name(d) + "\"\r\nContent-Disposition: attachment; filename=\""
                + name(d) + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\n" + mime.encodeToString(pdf) + "\r\n--" + b + "--\r\n";
        File dir = r.store.folder("outbox");
        Files.writeString(new File(dir, String.format("%05d-%d.eml", dir.list().length + 1, d.getInt("id"))).toPath(), mail);
    }
}
