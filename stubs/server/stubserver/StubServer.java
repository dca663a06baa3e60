/*
 * A stand-in for the program's own server, for the tests and the start command. The real server
 * can't be had, so this small one does its work for the scripts the app calls: it checks
 * credentials, keeps each account's data (in memory and in the data folder it is given), numbers
 * documents, computes totals and tax figures and makes PDFs. Outside services behind it are plain
 * stand-ins too: the GUS registry (a data file), mail (an outbox folder), payments (none).
 *
 * Transport: HTTP POST to http://127.0.0.1:<port>/<script>, body = JSON text (UTF-8); credentials
 * in the headers X-Login (e-mail) and X-Pass (lowercase hex MD5 of the password), optional
 * X-Session (the GUS session id). The reply is HTTP 200 with a JSON object.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class StubServer {

    /** One server script: reads the request, works on the store and returns the reply. */
    public interface Script {
        JSONObject run(Req r) throws Exception;
    }

    /** The script table: one class per script. */
    static final Map<String, Script> SCRIPTS = new HashMap<>();
    static {
        SCRIPTS.put("login", new LoginScript());
        SCRIPTS.put("acinfo", new AcinfoScript());
        SCRIPTS.put("register", new RegisterScript());
        SCRIPTS.put("settings", new SettingsScript());
        SCRIPTS.put("dictionaries", new DictionariesScript());
        SCRIPTS.put("customers", new CustomersScript());
        SCRIPTS.put("products", new ProductsScript());
        SCRIPTS.put("invoices", new InvoicesScript());
        SCRIPTS.put("files", new FilesScript());
        SCRIPTS.put("bookkeeping", new BookkeepingScript());
    }

    /** The accounts and their data; tests use it to set what a user can't (licence, pack). */
    public final Store store;
    final HttpServer http;

    StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static StubServer start(int port, File dataDir) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, new Store(dataDir));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String script = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Script s = SCRIPTS.get(script);
            synchronized (store) {
                Req r = new Req(store, body, ex.getRequestHeaders().getFirst("X-Login"),
                        ex.getRequestHeaders().getFirst("X-Pass"), ex.getRequestHeaders().getFirst("X-Session"));
                if (s == null) reply = Req.refuse("Nieznany skrypt: " + script).toString();
                else if (!script.equals("login") && !script.equals("register") && r.authCode() != 0)
                    reply = Req.obj("ok", 0, "code", r.authCode()).toString();
                else reply = s.run(r).toString();
            }
        } catch (Exception e) {
            reply = "{\"ok\":0,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The text of the newest GUS captcha image (what a user reads off it), for tests. */
    public String captchaText() {
        return Gus.last;
    }

    /** Args: port, data folder. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubdata");
        StubServer s = start(port, dir);
        System.out.println("Server stand-in on http://127.0.0.1:" + s.port() + "/ , data in " + dir.getAbsolutePath());
    }
}
