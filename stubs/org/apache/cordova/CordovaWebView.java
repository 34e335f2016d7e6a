/* Stand-in for Apache Cordova's CordovaWebView (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.List;

/** The web view of a host activity, with its plugins. */
public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    View getView();

    Context getContext();

    void loadUrl(String url);

    /** Delivers a plugin's answer to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId);

    PluginManager getPluginManager();

    CordovaPreferences getPreferences();

    void onNewIntent(Intent intent);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleDestroy();
}
