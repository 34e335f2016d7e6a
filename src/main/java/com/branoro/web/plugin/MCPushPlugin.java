/*
 * Forwards push actions from the host application to JavaScript. initialize registers the plugin
 * on the default EventBus and onDestroy unregisters it, while execute only stores the callback of
 * a listenerNotification call. Each AidlIPushActionEvent arrives on a background thread and has
 * its action string parsed as JSON. It is sent as a kept OK result to that stored callback, so one
 * listener call receives every later push. execute returns true for every action, including those
 * it does not act on.
 */
package com.branoro.web.plugin;

import android.os.RemoteException;

import com.branoro.events.AidlIPushActionEvent;
import com.branoro.web.WebAidlManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCPushPlugin extends CordovaPlugin {

    public static final String REGISTER = "listenerNotification";
    public static final String UNREGISTER = "unListenerNotification";
    public static final String BADGE_NUMBER = "setApplicationIconBadgeNumber";

    private CallbackContext listenerNotificationCallbackContext;
    private CallbackContext unListenerNotificationCallbackContext;
    private CallbackContext setApplicationIconBadgeNumberCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration follows super.initialize; events arriving before any listenerNotification
        // call are dropped because no callback is stored yet.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching a destroyed plugin.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(REGISTER.equals(action)){
            // A later listenerNotification call replaces the stored callback, so only the newest
            // listener receives events.
            listenerNotificationCallbackContext = callbackContext;
        }

        return true;
    }

    private void executeRegister(JSONObject actions, CallbackContext callbackContext) {

    }

    private void executeUnregister(CallbackContext callbackContext) {
    }

    private void setBadgeNum(int badgeNumber) throws RemoteException {
       WebAidlManger.getInterface().getINotification().setBadge(badgeNumber);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AidlIPushActionEvent event){
        String action = event.getAction();

        try {
            // An action string that is not a JSON object throws here and is only printed, so that
            // push is not forwarded.
            JSONObject jsonObject = new JSONObject(action);
            PluginResult result = new PluginResult(PluginResult.Status.OK,jsonObject);
            result.setKeepCallback(true);
            if (listenerNotificationCallbackContext != null) {
                listenerNotificationCallbackContext.sendPluginResult(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
