/* Stand-in for the contact server (not reachable here): answers the contact REST API
 * (updatePersonalSign) and keeps each user's personal signature. A host (a test's local web server,
 * which the build setting CONTACT_API points at) hands it each request's path and form body. */
package com.branoro.contactserver;

import static com.drarezo.http.server.Replies.reply;

import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public final class ContactServer {

    private final Map<String, String> signatures = new ConcurrentHashMap<>();

    /** The signature kept for appKey and uid, or null. */
    public String signature(String appKey, String uid) {
        return signatures.get(appKey + "/" + uid);
    }

    /** The reply ({code, msg, data}) to a POST of the form to a path ending in /updatePersonalSign; null for another path. */
    public String handle(String path, String form) {
        if (!path.endsWith("/updatePersonalSign")) {
            return null;
        }
        HttpUrl fields = HttpUrl.get("http://form/?" + form);
        String uid = fields.queryParameter("uid"), sign = fields.queryParameter("sign");
        if (uid == null || sign == null) {
            return reply(400, "uid and sign are required", null);
        }
        signatures.put(fields.queryParameter("appKey") + "/" + uid, sign);
        return reply(0, "ok", new JsonPrimitive(sign));
    }
}
