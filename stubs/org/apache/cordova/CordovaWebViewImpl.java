/* Stand-in for Apache Cordova's CordovaWebViewImpl (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.List;

/** The CordovaWebView of a host activity: an engine (the web view) plus the plugins that its page calls. */
public class CordovaWebViewImpl implements CordovaWebView {
    private final SystemWebViewEngine engine;
    private PluginManager pluginManager;
    private CordovaPreferences preferences;

    /** The engine named by the preference "webview" (a class with a (Context, CordovaPreferences) constructor). */
    public static SystemWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        String className = preferences.getString("webview", SystemWebViewEngine.class.getName());
        try {
            // The cast means the named class must extend SystemWebViewEngine here, whereas
            // Cordova's createEngine accepts any CordovaWebViewEngine implementation.
            return (SystemWebViewEngine) Class.forName(className)
                    .getConstructor(Context.class, CordovaPreferences.class).newInstance(context, preferences);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create the web view engine " + className, e);
        }
    }

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        this.preferences = preferences;
        // Unlike Cordova's init, this stub registers no CoreAndroid service and does not refuse a
        // second call.
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this, pluginManager);
        pluginManager.init();
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public Context getContext() {
        return engine.getView().getContext();
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        engine.sendPluginResult(result, callbackId);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CordovaPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }

    @Override
    public void handlePause(boolean keepRunning) {
        pluginManager.onPause(keepRunning);
    }

    @Override
    public void handleResume(boolean keepRunning) {
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handleDestroy() {
        pluginManager.onDestroy();
        engine.destroy();
    }
}
