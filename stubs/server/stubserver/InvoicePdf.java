/*
 * Server stand-in: the PDF of a stored document (Apache PDFBox, DejaVu Sans for the Polish
 * letters): type and number (ORYGINAŁ or DUPLIKAT), the account's logo, dates, seller and buyer,
 * items, totals per rate, payment.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.json.JSONObject;

class InvoicePdf {

    static final byte[] FONT = Store.bytes("DejaVuSans.ttf");
    final PDDocument pdf = new PDDocument();
    final PDType0Font font;
    PDPageContentStream cs;
    float y;

    InvoicePdf() throws Exception {
        font = PDType0Font.load(pdf, new ByteArrayInputStream(FONT));
        page();
    }

    static byte[] make(Req r, JSONObject d, boolean duplicate) throws Exception {
        InvoicePdf p = new InvoicePdf();
        JSONObject co = r.account.getJSONObject("company");
        String cur = Req.str(d, "currency");
        p.text(40, 16, Req.str(d, "title") + " nr " + Req.str(d, "nrdoc"));
        p.text(430, 11, duplicate ? "DUPLIKAT" : "ORYGINAŁ");
        String logo = Req.str(r.account.getJSONObject("settings"), "logo");
        if (!logo.isEmpty()) {
            PDImageXObject img = PDImageXObject.createFromByteArray(p.pdf, Base64.getMimeDecoder().decode(logo), "logo");
            float w = 30f * img.getWidth() / img.getHeight();
            p.cs.drawImage(img, 555 - w, 808, w, 30);
        }
        p.y -= 22;
        p.text(40, 9, "Data wystawienia: " + Req.str(d, "mdate") + "    Data sprzedaży: " + Req.str(d, "sdate")
                + (Req.str(d, "place").isEmpty() ? "" : "    Miejsce: " + Req.str(d, "place")));
        p.y -= 24;
        String[] own = {Req.str(co, "cname"), (Req.str(co, "street") + " " + Req.str(co, "housenr")
                + (Req.str(co, "flatnr").isEmpty() ? "" : "/" + Req.str(co, "flatnr"))).trim(),
                (Req.str(co, "code") + " " + Req.str(co, "city")).trim(), "NIP: " + Req.str(co, "taxid")};
        String[] other = {Req.str(d, "c1name"), Req.str(d, "c1street"), (Req.str(d, "c1code") + " " + Req.str(d, "c1city")).trim(),
                "NIP: " + Req.str(d, "c1taxid")};
        boolean cost = d.optInt("buy") >= 1;
        p.text(40, 10, "Sprzedawca");
        p.text(300, 10, "Nabywca");
        for (int i = 0; i < 4; i++) {
            p.y -= 13;
            p.text(40, 9, (cost ? other : own)[i]);
            p.text(300, 9, (cost ? own : other)[i]);
        }
        p.y -= 28;
        float[] x = {40, 60, 270, 320, 355, 420, 455, 510};
        String[] head = {"Lp.", "Nazwa", "Ilość", "J.m.", "Cena netto", "VAT", "Netto", "Brutto"};
        for (int i = 0; i < head.length; i++) p.text(x[i], 8, head[i]);
        p.line();
        for (JSONObject it : Req.list(d.optJSONArray("items"))) {
            p.y -= 13;
            if (p.y < 60) p.page();
            String[] v = {it.optInt("kid") < 0 ? "przed" : Integer.toString(it.optInt("seq")), cut(Req.str(it, "name"), 40),
                    trim(it.optDouble("count", 0)), Req.str(it, "unitsm"), Req.money(it.optDouble("pnetto", 0)),
                    Req.str(it, "vatsm"), Req.money(it.optDouble("net", 0)), Req.money(it.optDouble("gross", 0))};
            for (int i = 0; i < v.length; i++) p.text(x[i], 8, v[i]);
        }
        p.line();
        for (JSONObject t : Req.list(InvoicesScript.perRate(d))) {
            p.y -= 13;
            p.text(300, 8, "Stawka " + Req.str(t, "vatsm") + ":  netto " + Req.money(t.getDouble("net"))
                    + "  VAT " + Req.money(t.getDouble("vat")) + "  brutto " + Req.money(t.getDouble("gross")));
        }
        p.y -= 20;
        p.text(300, 10, "Razem: netto " + Req.money(d.optDouble("vnetto", 0)) + "  VAT " + Req.money(d.optDouble("vvat", 0)));
        p.y -= 16;
        p.text(300, 12, "Do zapłaty: " + Req.money(d.optDouble("vbrutto", 0)) + " " + cur);
        p.y -= 24;
        if (!Req.str(d, "tdate").isEmpty()) p.text(40, 9, "Termin płatności: " + Req.str(d, "tdate"));
        p.y -= 13;
        if (!Req.str(d, "bank_account").isEmpty())
            p.text(40, 9, "Konto: " + Req.str(d, "bank_name") + " " + Req.str(d, "bank_account"));
        p.y -= 13;
        if (!Req.str(d, "notices").isEmpty()) p.text(40, 9, "Uwagi: " + cut(Req.str(d, "notices"), 100));
        p.y -= 13;
        if (!Req.str(d, "issuing").isEmpty()) p.text(40, 9, "Wystawił(a): " + Req.str(d, "issuing"));
        p.cs.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.pdf.save(out);
        p.pdf.close();
        return out.toByteArray();
    }

    void page() throws Exception {
        if (cs != null) cs.close();
        PDPage page = new PDPage(PDRectangle.A4);
        pdf.addPage(page);
        cs = new PDPageContentStream(pdf, page);
        y = 800;
    }

    void text(float x, float size, String s) throws Exception {
        cs.beginText();
        cs.setFont(font, size);
        cs.newLineAtOffset(x, y);
        cs.showText(s.replaceAll("\\s+", " "));
        cs.endText();
    }

    void line() throws Exception {
        y -= 5;
        cs.moveTo(40, y);
        cs.lineTo(555, y);
        cs.stroke();
    }

    static String cut(String s, int n) {
        return s.length() > n ? s.substring(0, n - 1) + "…" : s;
    }

    static String trim(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }
}
