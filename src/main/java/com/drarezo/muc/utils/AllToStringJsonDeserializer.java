/*
 * Lets String fields accept any JSON value by keeping that value's JSON text, and writes strings
 * back as plain JSON strings.
 */
package com.drarezo.muc.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 将json转换为jsonElement.toString
 */
public class AllToStringJsonDeserializer implements JsonDeserializer<String>, JsonSerializer<String> {

    @Override
    public String deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (jsonElement == null) {
            return null;
        }
        // toString gives compact JSON text, so {"a":1} becomes the string {"a":1}, and the JSON
        // string "x" keeps its quotes as "\"x\"".
        return jsonElement.toString();
    }

    @Override
    public JsonElement serialize(String s, Type type, JsonSerializationContext jsonSerializationContext) {
        if (s == null) {
            return JsonNull.INSTANCE;
        }
        // The text is written as a quoted JSON string, so an object read in by deserialize goes
        // back out as a string, not as an object.
        return new JsonPrimitive(s);
    }
}
