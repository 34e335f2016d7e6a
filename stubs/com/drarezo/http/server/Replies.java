/* Shared by the server stand-ins in stubs/: the {code, msg, data} answer that the app reads as com.drarezo.http.result.Result. */
package com.drarezo.http.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Replies {

    private Replies() {
    }

    /** The answer; a null msg or data is left out. */
    public static String reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (msg != null) {
            reply.addProperty("msg", msg);
        }
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    /** Success (code 0) with the data. */
    public static String ok(JsonElement data) {
        return reply(0, null, data);
    }

    /** Refusal (code 1) with its message. */
    public static String fail(String msg) {
        return reply(1, msg, null);
    }
}
