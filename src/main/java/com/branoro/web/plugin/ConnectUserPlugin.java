package com.branoro.web.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's user plugin: the page's "customUser" call hands its options to the app's own
 * {@link #customUser(JSONObject)} and is answered once that has run.
 */
public abstract class ConnectUserPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("customUser".equals(action)) {
            customUser(args.optJSONObject(0));
            callbackContext.success();
            return true;
        }
        return false;
    }

    protected abstract void customUser(JSONObject options);
}
