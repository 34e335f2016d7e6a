/* Stand-in for Apache Cordova's PluginResult (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/** One answer of a plugin to a page call: a status and a message, encoded as JSON for the page. */
public class PluginResult {

    public enum Status { OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final String encodedMessage;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, status.name(), true);
    }

    public PluginResult(Status status, String message) {
        this(status, message, true);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, message == null ? "null" : message.toString(), false);
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, message == null ? "null" : message.toString(), false);
    }

    public PluginResult(Status status, int i) {
        this(status, String.valueOf(i), false);
    }

    public PluginResult(Status status, boolean b) {
        this(status, String.valueOf(b), false);
    }

    private PluginResult(Status status, String message, boolean quote) {
        this.status = status;
        this.encodedMessage = quote ? (message == null ? "null" : JSONObject.quote(message)) : message;
    }

    public void setKeepCallback(boolean b) {
        keepCallback = b;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as a JavaScript literal. */
    public String getEncodedMessage() {
        return encodedMessage;
    }
}
