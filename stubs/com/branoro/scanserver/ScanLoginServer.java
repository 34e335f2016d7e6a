/* Stand-in for the scan-to-login server (not reachable here): keeps the login QR codes that other
 * devices show (uuid) and answers the qrcode/request, qrcode/login and qrcode/cancel calls of the
 * phone that scanned one. A host (a test's local web server) hands it each request's path and body. */
package com.branoro.scanserver;

import static com.drarezo.http.server.Replies.reply;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ScanLoginServer {

    public enum State { SHOWN, SCANNED, GRANTED, CANCELLED }

    private final Map<String, State> states = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** A new login QR code, as another device shows it; its uuid. */
    public String show() {
        String uuid = UUID.randomUUID().toString();
        states.put(uuid, State.SHOWN);
        return uuid;
    }

    public State state(String uuid) {
        return states.get(uuid);
    }

    /** The reply ({code, msg, data}) to a POST of the given JSON body to a path ending in qrcode/...; null for another path. */
    public String handle(String path, String body) {
        JsonObject params = new JsonParser().parse(body).getAsJsonObject();
        String uuid = params.has("uuid") && !params.get("uuid").isJsonNull() ? params.get("uuid").getAsString() : null;
        State state = uuid == null ? null : states.get(uuid);
        if (path.endsWith("/qrcode/request")) {
            if (state != State.SHOWN) {
                return reply(1, "The QR code has expired", null);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(uuid, token);
            states.put(uuid, State.SCANNED);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return reply(0, "ok", data);
        }
        boolean login = path.endsWith("/qrcode/login");
        if (!login && !path.endsWith("/qrcode/cancel")) {
            return null;
        }
        String token = params.has("token") && !params.get("token").isJsonNull() ? params.get("token").getAsString() : null;
        if (state != State.SCANNED || token == null || !token.equals(tokens.get(uuid))) {
            return reply(1, "The QR code has expired", null);
        }
        states.put(uuid, login ? State.GRANTED : State.CANCELLED);
        return reply(0, "ok", null);
    }

}
