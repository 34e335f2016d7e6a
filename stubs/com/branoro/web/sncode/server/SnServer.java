/* Stand-in for the appliance server (not reachable here): an OkHttp interceptor that answers GET .../checkSN
 * for its host in-process from the appliances it holds (SN, Wi-Fi password, status); an unknown SN or a wrong
 * password is status "0". Requests to other hosts go to the network. */
package com.branoro.web.sncode.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SnServer implements Interceptor {

    public static final String HOST = "api.example";
    private static final SnServer INSTANCE = new SnServer();

    /** SN -> {password, status}. */
    private final Map<String, String[]> appliances = new ConcurrentHashMap<>();

    public static SnServer get() {
        return INSTANCE;
    }

    public void putAppliance(String sn, String password, String status) {
        appliances.put(sn, new String[]{password, status});
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!HOST.equals(url.host())) {
            return chain.proceed(request);
        }
        if (!url.encodedPath().endsWith("/checkSN")) {
            return reply(request, 404, "{}");
        }
        String[] appliance = appliances.get(String.valueOf(url.queryParameter("sn")));
        boolean known = appliance != null && appliance[0].equals(url.queryParameter("pwd"));
        JsonObject body = new JsonObject();
        body.addProperty("callbackStatus", known ? appliance[1] : "0");
        return reply(request, 200, body.toString());
    }

    private static Response reply(Request request, int code, String json) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message(code == 200 ? "OK" : "Not Found")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
    }
}
