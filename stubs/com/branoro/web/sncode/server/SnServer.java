/* Stand-in for the appliance server (not reachable here): answers GET .../checkSN from the appliances it holds
 * (SN, Wi-Fi password, status); an unknown SN or a wrong password is status "0". A host (a test's local web
 * server, which SnCodeBean.SN_API points at) hands it each request's URL. */
package com.branoro.web.sncode.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public final class SnServer {

    /** SN -> {password, status}. */
    private final Map<String, String[]> appliances = new ConcurrentHashMap<>();

    public void putAppliance(String sn, String password, String status) {
        appliances.put(sn, new String[]{password, status});
    }

    /** The reply to a GET of .../checkSN; null for another path. */
    public String handle(HttpUrl url) {
        if (!url.encodedPath().endsWith("/checkSN")) {
            return null;
        }
        String[] appliance = appliances.get(String.valueOf(url.queryParameter("sn")));
        boolean known = appliance != null && appliance[0].equals(url.queryParameter("pwd"));
        JsonObject body = new JsonObject();
        body.addProperty("callbackStatus", known ? appliance[1] : "0");
        return body.toString();
    }
}
