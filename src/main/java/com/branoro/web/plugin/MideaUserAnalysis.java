/*
 * Forwards analytics data from the page to the host through IMop. This execute overload receives
 * the arguments as an unparsed string, which goes to h5ExtraAction as is. It returns true for
 * every action and never completes the callback.
 */
package com.branoro.web.plugin;

import android.os.RemoteException;

import com.branoro.web.IMop;
import com.branoro.web.WebAidlManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class MideaUserAnalysis extends CordovaPlugin {

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("upLoadUserAnalysisData")) {
            IMop mop = WebAidlManger.getInterface().getIMop();
            if (mop != null)
                try {
                    mop.h5ExtraAction(args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }
        return true;
    }
}
