/* Stand-in for the contact server (not reachable here): an OkHttp interceptor that answers the
 * contact REST API for its host in-process and keeps each user's personal signature; requests to
 * other hosts go to the network. */
package com.branoro.contactserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ContactServer implements Interceptor {

    public static final String HOST = "api.example";

    private static final ContactServer INSTANCE = new ContactServer();

    private final Map<String, String> signatures = new ConcurrentHashMap<>();

    public static ContactServer get() {
        return INSTANCE;
    }

    /** The signature kept for appKey and uid, or null. */
    public String signature(String appKey, String uid) {
        return signatures.get(appKey + "/" + uid);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!HOST.equals(request.url().host())) {
            return chain.proceed(request);
        }
        JsonObject body = new JsonObject();
        if (request.url().encodedPath().endsWith("/updatePersonalSign") && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            String appKey = null, uid = null, sign = null;
            for (int i = 0; i < form.size(); i++) {
                switch (form.name(i)) {
                    case "appKey": appKey = form.value(i); break;
                    case "uid": uid = form.value(i); break;
                    case "sign": sign = form.value(i); break;
                    default: break;
                }
            }
            if (uid == null || sign == null) {
                body.addProperty("code", 400);
                body.addProperty("msg", "uid and sign are required");
            } else {
                signatures.put(appKey + "/" + uid, sign);
                body.addProperty("code", 0);
                body.addProperty("msg", "ok");
                body.addProperty("data", sign);
            }
        } else {
            body.addProperty("code", 404);
            body.addProperty("msg", "not found");
        }
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body.toString())).build();
    }
}
