/*
 * Sends one JSON request per instance and delivers the reply back on the main thread. The network
 * work runs on a new thread for each call. Only the delivery step touches AppController and the
 * handler, and it reads requestId, handler and tag at that moment, so register must come before
 * execute, and re-registering before delivery changes who is told. inFlight counts a request from
 * sending until its delivery has finished, even if the handler throws.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;
import com.dradavex.pl.xApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One request to the program's server. register binds it to a handler and a tag and gives its
 * id (bindTo, bind and the set* forms are the same binding under the names other callers
 * use); execute(script, body) POSTs the JSON body to the script on a background thread, keeps the
 * reply in AppController under the id (null when the request failed) and then, on the main
 * thread, hands a refusal's "error" text to handler.onMessage(id, code, text) and calls
 * handler.onResponse(id, tag).
 */
public class ApiTask {
    // Requests sent and not yet delivered to their handler.
    public static final AtomicInteger inFlight = new AtomicInteger();
    public ResponseHandler handler;
    public String tag;
    public int requestId;

    /**
     * Each call takes a fresh id from AppController, so registering the same task twice gives it a
     * new id.
     */
    public int register(ResponseHandler handler, String tag) {
        this.handler = handler;
        this.tag = tag;
        requestId = AppController.defaultInstance.newRequestId();
        return requestId;
    }

    public int bindTo(ResponseHandler handler, String tag) { return register(handler, tag); }

    public int bind(ResponseHandler handler, String tag) { return register(handler, tag); }

    public void setCallback(ResponseHandler handler, String tag) { register(handler, tag); }

    public void setHandler(ResponseHandler handler, String tag) { register(handler, tag); }

    public void setListener(ResponseHandler handler, String tag) { register(handler, tag); }

    public void setTarget(ResponseHandler handler, String tag) { register(handler, tag); }

    public void execute(final String... scriptAndBody) {
        inFlight.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Needs at least two arguments: the script path first, then the JSON body.
                final String reply = post(scriptAndBody[0], scriptAndBody[1]);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stored before the handler runs so the handler can read the reply by
                            // this id; a failed request stores null.
                            AppController.defaultInstance.putResponse(requestId, reply);
                            if (handler != null) {
                                String[] message = message(reply);
                                if (message != null) {
                                    // Goes before onResponse, so the handler sees the refusal text
                                    // first.
                                    handler.onMessage(requestId, message);
                                }
                                handler.onResponse(requestId, tag);
                            }
                        } finally {
                            // In finally so the count drops even when the handler throws.
                            inFlight.decrementAndGet();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The code and "error" text of a refusal, or null when the reply carries no error text.
     */
    static String[] message(String reply) {
        try {
            JSONObject o = new JSONObject(reply);
            // optString gives "" for a missing key, so {"error":"denied"} gives {"", "denied"},
            // while {"error":""} or no error key gives null; a null or non-JSON reply fails to
            // parse and also gives null.
            return o.optString("error").length() >= 1 ? new String[] {o.optString("code"), o.optString("error")} : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The server's base URL: the app.address setting, else the server_address resource.
     */
    public static String serverAddress() {
        // A blank or whitespace-only setting falls back to the resource.
        String address = PrefStore.instance.get("app.address").trim();
        return address.length() >= 1 ? address : xApp.appContext.getString(R.string.server_address);
    }

    public static String post(String script, String body) {
        try {
            // The script is appended as it stands, so either the address ends with a slash or the
            // script starts with one.
            HttpURLConnection c = (HttpURLConnection) new URL(serverAddress() + script).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Login, password and session are read from AppController when each request is sent,
            // not when it is registered.
            c.setRequestProperty("X-Login", AppController.defaultInstance.login);
            c.setRequestProperty("X-Pass", AppController.defaultInstance.pass);
            c.setRequestProperty("X-Session", AppController.defaultInstance.sessionId);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // For an error status getInputStream throws, so such a reply's body is never read and
            // post returns null.
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
