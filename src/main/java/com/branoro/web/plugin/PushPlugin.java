/*
 * Forwards push binding from JavaScript to the IApplication interface obtained from WebAidlManger.
 * bind needs exactly two arguments, an app key and a push token, while unbind sends only the app
 * key. A RemoteException from either call goes back to JavaScript as an error string.
 */
package com.branoro.web.plugin;

import android.os.RemoteException;

import com.branoro.IApplication;
import com.branoro.web.WebAidlManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PushPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("bind")) {
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            try {
                // Any argument count other than 2 still answers success, but with a message string
                // and no binding.
                if (args.length() == 2) {
                    String appKey=args.optString(0);
                    String pushToken=args.optString(1);
                    iApplication.bindPush(appKey,pushToken);
                    callbackContext.success();
                }else {
                    callbackContext.success("参数不对");
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.toString());
            }
            return true;
        } else if (action.equals("unbind")) {
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            try {
                // optString gives an empty string when no argument is passed, so unbind still goes
                // through.
                String appKey=args.optString(0);
                iApplication.unBindPush(appKey);
                callbackContext.success();
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.toString());
            }
            return true;
        }
        // Unknown actions return false, which Cordova reports as an invalid action.
        return false;
    }
}
