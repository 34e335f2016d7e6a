/* Stand-in for Apache Cordova's PluginManager (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** Routes a page's exec(service, action, callbackId, args) to the plugin registered under the service. */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final CordovaWebView webView;
    private final CordovaInterface cordova;

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, List<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
    }

    /** Registers one more service. */
    public synchronized void addService(PluginEntry entry) {
        entries.put(entry.service, entry);
    }

    /** Creates the plugins marked onload. */
    public void init() {
        // Cordova's init first pauses, destroys and drops the plugins it already created, but this
        // stub keeps them, so a second call only creates onload plugins not made yet.
        for (PluginEntry entry : entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /** The plugin of a service, created and initialized on first use; null if there is none. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception | LinkageError e) {
                LOG.e(TAG, "Cannot create plugin " + entry.pluginClass, e);
                return null;
            }
            plugins.put(service, plugin);
            plugin.privateInitialize(service, cordova, webView, webView.getPreferences());
        }
        return plugin;
    }

    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin " + service + "." + action, e);
            callbackContext.error(e.getMessage());
        }
    }

    private synchronized List<CordovaPlugin> created() {
        return new ArrayList<>(plugins.values());
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : created()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : created()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : created()) {
            plugin.onResume(multitasking);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : created()) {
            plugin.onDestroy();
        }
    }
}
