package com.branoro.cookie;

import com.google.gson.JsonElement;

/** Answer of the user centre's app login: success flag, code and the session content. */
public class SUCResult {
    private boolean success;
    private int code;
    private JsonElement content;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public JsonElement getContent() {
        return content;
    }
}
