/* Stand-in for the device-management server (a server that commands devices is not rebuilt): it
 * binds the device that asks (deviceBind/bind), keeps the data-erase orders given to it and answers
 * dataErase/waitingExecute, complete and error, and keeps the usage reports (mop/report). A host (a test's local web server) hands it each
 * request's path (with its query) and body. */
package com.drarezo.mdm.server;

import com.drarezo.http.server.Replies;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceServer {

    public enum Erase { ORDERED, DONE, FAILED }

    private volatile int binds;
    private final Map<String, Erase> erases = new ConcurrentHashMap<>();
    private final Map<String, String> reasons = new ConcurrentHashMap<>();
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    /** How many bind requests were accepted. */
    public int binds() {
        return binds;
    }

    /** Orders an erase of the app's data on the devices; its id. */
    public String orderErase() {
        String id = UUID.randomUUID().toString();
        erases.put(id, Erase.ORDERED);
        return id;
    }

    public Erase erase(String id) {
        return erases.get(id);
    }

    public String reason(String id) {
        return reasons.get(id);
    }

    /** The usage reports received, oldest first. */
    public List<JsonObject> reports() {
        return reports;
    }

    /** The reply to a request whose path ends in one of the calls above; null for another path. */
    public String handle(String path, String body) {
        String call = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        if (call.endsWith("/deviceBind/bind")) {
            binds++;
            return Replies.reply(0, "ok", null);
        }
        if (call.endsWith("/mop/report")) {
            reports.add(new JsonParser().parse(body).getAsJsonObject());
            return Replies.reply(0, "ok", null);
        }
        if (call.endsWith("/dataErase/waitingExecute")) {
            JsonArray waiting = new JsonArray();
            for (Map.Entry<String, Erase> entry : erases.entrySet()) {
                if (entry.getValue() == Erase.ORDERED) {
                    JsonObject order = new JsonObject();
                    order.addProperty("id", entry.getKey());
                    waiting.add(order);
                }
            }
            return Replies.reply(0, "ok", waiting);
        }
        boolean done = call.endsWith("/dataErase/complete");
        if (!done && !call.endsWith("/dataErase/error")) {
            return null;
        }
        JsonObject params = new JsonParser().parse(body).getAsJsonObject();
        String id = params.has("id") && !params.get("id").isJsonNull() ? params.get("id").getAsString() : null;
        if (id == null || erases.get(id) != Erase.ORDERED) {
            return Replies.fail("no such erase order");
        }
        erases.put(id, done ? Erase.DONE : Erase.FAILED);
        if (!done && params.has("reason")) {
            reasons.put(id, params.get("reason").getAsString());
        }
        return Replies.reply(0, "ok", null);
    }
}
