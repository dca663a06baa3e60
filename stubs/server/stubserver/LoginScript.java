/*
 * Server stand-in, script "login": checks the credentials; the reply carries the account info and
 * permissions. Action "switch" with the "id" of a linked account (one of the logged-in account's
 * links, the myaccounts dictionary) logs into that account instead: the reply is its info, with
 * its login and password hash, the credentials the app goes on with.
 */
package stubserver;

import org.json.JSONObject;

class LoginScript implements StubServer.Script {

    @Override
    public JSONObject run(Req r) throws Exception {
        int code = r.authCode();
        if (code != 0) return Req.obj("ok", 0, "code", code);
        if (r.action().equals("switch")) {
            JSONObject target = null;
            for (JSONObject o : r.store.links(r.account)) if (o.getInt("id") == r.num("id")) target = o;
            if (target == null) return Req.refuse("Nie masz dostępu do tego konta.");
            if (target.getJSONObject("state").optInt("active") < 1) return Req.obj("ok", 0, "code", 7);
            r.account = target;
        }
        JSONObject state = r.account.getJSONObject("state");
        state.put("logins", state.optInt("logins") + 1);
        JSONObject info = AcinfoScript.info(r);
        r.store.save(r.account);
        return r.action().equals("switch") ? info.put("pass", r.account.getString("pass")) : info;
    }
}
