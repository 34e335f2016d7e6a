/* Stand-in for the goods (scan-api) server (not reachable here): answers the goods-by-bar-code
 * request from the goods it holds. A host (a test's local web server, which the build setting
 * SCAN_API points at) hands it each request's path and body. */
package com.branoro.scanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoodsServer {

    private final Map<String, JsonObject> goods = new ConcurrentHashMap<>();

    /** Adds an article that a bar code finds. */
    public void putGoods(String barCode, String itemCode, String itemName) {
        JsonObject item = new JsonObject();
        item.addProperty("itemCode", itemCode);
        item.addProperty("itemName", itemName);
        item.addProperty("barCode", barCode);
        goods.put(barCode, item);
    }

    /** The reply to a POST of the JSON body to a path ending in /commodity/getByBarCode; null for another path. */
    public String handle(String path, String body) {
        if (!path.endsWith("/commodity/getByBarCode")) {
            return null;
        }
        JsonObject params = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("restParams");
        JsonObject item = params != null && params.has("barCode") ? goods.get(params.get("barCode").getAsString()) : null;
        JsonObject result = new JsonObject();
        result.addProperty("enable", item != null);
        JsonArray data = new JsonArray();
        if (item != null) {
            data.add(item);
        }
        result.add("data", data);
        return result.toString();
    }
}
