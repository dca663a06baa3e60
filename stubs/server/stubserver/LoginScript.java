package stubserver;

import org.json.JSONObject;

/** Script "login": checks the credentials; the reply carries the account info and permissions. */
class LoginScript implements StubServer.Script {

    @Override
    public JSONObject run(Req r) throws Exception {
        int code = r.authCode();
        if (code != 0) return Req.obj("ok", 0, "code", code);
        JSONObject state = r.account.getJSONObject("state");
        JSONObject info = AcinfoScript.info(r);
        state.put("logins", state.optInt("logins") + 1);
        r.store.save(r.account);
        return info;
    }
}
