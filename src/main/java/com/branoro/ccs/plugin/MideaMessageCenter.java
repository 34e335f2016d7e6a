/*
 * Opens the message center screen, addressed by class name, for the "showMessageCenter" action,
 * and sends no callback.
 */
package com.branoro.ccs.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MideaMessageCenter extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        switch (action) {

            case "showMessageCenter":
                ComponentName comp = new ComponentName(activity, "com.drarezo.msg_center.MsgCenterActivity");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                break;

        }
        // Every action, known or not, is reported as handled, so Cordova never gives a not-found
        // error for this plugin.
        return true;
    }
}
