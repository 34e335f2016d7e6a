/* Stand-in for the sign-in server (MUC login; a sign-in service is not rebuilt): it knows the one
 * account it was given, signs it in with a new access token and refuses any other account (61008)
 * or password (61003), the codes the login screen handles. A host (a test's local web server)
 * hands it each request's path and body. */
package com.drarezo.muc.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

public final class SignInServer {
    private final String account;
    private final String password;
    private final String uid;
    private boolean deviceBind;
    private String dept;

    public SignInServer(String account, String password, String uid) {
        this.account = account;
        this.password = password;
        this.uid = uid;
    }

    /** Whether a login tells the app to bind the device first. */
    public SignInServer deviceBind(boolean deviceBind) {
        this.deviceBind = deviceBind;
        return this;
    }

    /** The department that the account's user info names. */
    public SignInServer dept(String dept) {
        this.dept = dept;
        return this;
    }

    /** The reply ({code, msg, data}) to a POST of the JSON body to a path ending in /login; null for another path. */
    public String handle(String path, String body) {
        if (!path.endsWith("/login")) {
            return null;
        }
        JsonObject params = new JsonParser().parse(body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (!params.has("account") || !account.equals(params.get("account").getAsString())) {
            reply.addProperty("code", 61008);
            reply.addProperty("msg", "unknown account");
        } else if (!params.has("password") || !password.equals(params.get("password").getAsString())) {
            reply.addProperty("code", 61003);
            reply.addProperty("msg", "wrong password");
        } else {
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("empId", uid);
            user.addProperty("name", account);
            if (dept != null) {
                JsonObject userDept = new JsonObject();
                userDept.addProperty("deptName", dept);
                JsonArray depts = new JsonArray();
                depts.add(userDept);
                user.add("userDeptInfoList", depts);
            }
            JsonObject data = new JsonObject();
            data.addProperty("accessToken", UUID.randomUUID().toString());
            data.addProperty("doDeviceBind", deviceBind);
            data.add("userInfo", user);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
        }
        return reply.toString();
    }
}
