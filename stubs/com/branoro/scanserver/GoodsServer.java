/* Stand-in for the goods (scan-api) server (not reachable here): an OkHttp interceptor that answers
 * the goods-by-bar-code request for its host in-process, from the goods it holds; requests to other
 * hosts go on to the network. */
package com.branoro.scanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public final class GoodsServer implements Interceptor {

    public static final String HOST = "scan-api.example";

    private static final GoodsServer INSTANCE = new GoodsServer();

    private final Map<String, JsonObject> goods = new ConcurrentHashMap<>();

    public static GoodsServer get() {
        return INSTANCE;
    }

    /** Adds an article that a bar code finds. */
    public void putGoods(String barCode, String itemCode, String itemName) {
        JsonObject item = new JsonObject();
        item.addProperty("itemCode", itemCode);
        item.addProperty("itemName", itemName);
        item.addProperty("barCode", barCode);
        goods.put(barCode, item);
    }

    public void clear() {
        goods.clear();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!HOST.equals(request.url().host())) {
            return chain.proceed(request);
        }
        int code = 404;
        String reply = "{\"msg\":\"not found\"}";
        if ("POST".equals(request.method()) && request.url().encodedPath().endsWith("/commodity/getByBarCode")) {
            Buffer body = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(body);
            }
            JsonObject params = new JsonParser().parse(body.readUtf8()).getAsJsonObject().getAsJsonObject("restParams");
            JsonObject item = params != null && params.has("barCode") ? goods.get(params.get("barCode").getAsString()) : null;
            JsonObject result = new JsonObject();
            result.addProperty("enable", item != null);
            JsonArray data = new JsonArray();
            if (item != null) {
                data.add(item);
            }
            result.add("data", data);
            code = 200;
            reply = result.toString();
        }
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message(code == 200 ? "OK" : "Not Found")
                .body(ResponseBody.create(MediaType.get("application/json"), reply)).build();
    }
}
