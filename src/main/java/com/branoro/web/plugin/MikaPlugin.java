/*
 * Forwards the page's invokeTemplate action, passing the first argument object as a JSON string to
 * IMikaBiz through WebAidlManger. The callback succeeds when the call returns and fails with the
 * exception message on any error, including a missing argument; every other action returns false.
 */
package com.branoro.web.plugin;

import com.branoro.web.WebAidlManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MikaPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if ("invokeTemplate".equals(action)) {
            try {
                WebAidlManger.getInterface().getIMikaBiz().invokeTemplate(args.getJSONObject(0).toString());
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
