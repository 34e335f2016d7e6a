/* Stand-in for Apache Cordova's CordovaArgs (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/** The arguments of an exec call. */
public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }

    public boolean isNull(int index) {
        return baseArgs.isNull(index);
    }

    public int optInt(int index) {
        return baseArgs.optInt(index);
    }
}
