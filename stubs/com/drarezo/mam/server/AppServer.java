/* Stand-in for the app-management server: answers the update check (app/checkUpdate) with the
 * latest version published to it, serves the APK published with it, and answers the server
 * settings (sysconfig/scope, sysconfig/config?code=) from the switches set on it. A host (a test's
 * local web server) hands it each request's path (with its query). */
package com.drarezo.mam.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    private JsonObject latest;
    private byte[] apk;
    private final Map<String, JsonObject> configs = new ConcurrentHashMap<>();

    /** Publishes a version whose package is at bundleUrl; the APK bytes are served at a path ending in .apk. */
    public void publish(String version, String bundleUrl, String releaseNote, boolean forceUpdate, byte[] apk) {
        JsonObject info = new JsonObject();
        info.addProperty("version", version);
        info.addProperty("bundle", bundleUrl);
        info.addProperty("releaseNote", releaseNote);
        info.addProperty("forceUpdate", forceUpdate);
        this.latest = info;
        this.apk = apk;
    }

    /** Sets the value of a server setting (code), as the console would. */
    public void config(String code, JsonObject value) {
        configs.put(code, value);
    }

    /** The APK published last, for a path ending in .apk; null otherwise. */
    public byte[] file(String path) {
        return path.endsWith(".apk") ? apk : null;
    }

    /** The reply to a GET whose path ends in one of the calls above; null for another path. */
    public String handle(String path) {
        String call = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        if (call.endsWith("/app/checkUpdate")) {
            JsonObject data = new JsonObject();
            if (latest != null) {
                data.add("latestVersion", latest);
            }
            reply.add("data", data);
        } else if (call.endsWith("/sysconfig/scope")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> entry : configs.entrySet()) {
                list.add(item(entry.getKey(), entry.getValue()));
            }
            reply.add("data", list);
        } else if (call.endsWith("/sysconfig/config")) {
            String code = query(path, "code");
            if (code != null && configs.containsKey(code)) {
                reply.add("data", item(code, configs.get(code)));
            }
        } else {
            return null;
        }
        return reply.toString();
    }

    private static JsonObject item(String code, JsonObject value) {
        JsonObject item = new JsonObject();
        item.addProperty("code", code);
        item.add("value", value);
        return item;
    }

    private static String query(String path, String name) {
        int start = path.indexOf('?');
        if (start < 0) {
            return null;
        }
        for (String pair : path.substring(start + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}
