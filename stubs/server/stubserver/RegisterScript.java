/*
 * Server stand-in, script "register" (no login needed): reg2countries, register (a new account),
 * regulations (terms texts, Base64 of HTML) and gus captcha/read (the own company on the setup
 * form).
 */
package stubserver;

import java.util.Base64;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

class RegisterScript implements StubServer.Script {

    @Override
    public JSONObject run(Req r) throws Exception {
        switch (r.action()) {
            case "reg2countries":
                return DictionariesScript.token(r, Req.rows(Req.list(r.store.countries), r.columns("id,name,code"), null));
            case "register":
                return register(r);
            case "regulations":
                String what = r.has("what") ? r.what() : "regulations";
                if (!what.matches("[a-z0-9._-]+")) return Req.refuse("Nieznany dokument.");
                try {
                    byte[] html = Store.text("terms/" + what + ".html").getBytes(StandardCharsets.UTF_8);
                    return Req.obj("ok", 1, "regulations", Base64.getEncoder().encodeToString(html));
                } catch (IllegalStateException e) {
                    return Req.refuse("Nieznany dokument.");
                }
            case "gus":
                return r.what().equals("captcha") ? Gus.captcha(r) : Gus.read(r, false);
            default:
                return Req.refuse("Nieznana operacja.");
        }
    }

    static JSONObject register(Req r) throws Exception {
        String email = r.str("email").toLowerCase(), pass1 = r.str("pass1"), pass2 = r.str("pass2");
        String country = r.str("country_code");
        if (!email.matches("[a-z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}"))
            return Req.refuse("Nieprawidłowy adres e-mail.");
        if (r.store.account(email) != null) return Req.refuse("Konto o tym adresie e-mail już istnieje.");
        if (pass1.length() < 6) return Req.refuse("Hasło musi mieć co najmniej 6 znaków.");
        if (!pass1.equals(pass2)) return Req.refuse("Hasła nie są zgodne.");
        if (!country.isEmpty() && Store.find(r.store.countries, country, "code", "name") == null) return Req.refuse("Nieznany kraj.");
        JSONObject a = r.store.create(email, pass1, country);
        return Req.obj("ok", 1, "id", a.getInt("id"), "login", email);
    }
}
