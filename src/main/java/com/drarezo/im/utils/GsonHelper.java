/*
 * Reads members from a Gson JsonObject without throwing on a missing or mistyped member. A null
 * object reads as a missing member.
 */
package com.drarezo.im.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Lenient reads from a JSON object: a missing, null or mistyped member gives null (0 for ints).
 */
public final class GsonHelper {

    private GsonHelper() {
    }

    public static String getString(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A number or boolean gives its text, so 5 reads as "5". An object or array gives its JSON
        // text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        try {
            // A string "7" parses to 7. A text like "x" makes getAsInt throw
            // NumberFormatException, and the catch returns 0.
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
