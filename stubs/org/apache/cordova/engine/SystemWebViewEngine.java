/* Stand-in for Apache Cordova's engine.SystemWebViewEngine (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * Drives a SystemWebView: the page's cordova.js (served from assets/www/cordova.js for any "cordova.js" the page
 * loads) calls _cordovaNative.exec(service, action, callbackId, argsJson), and each answer goes back to the page
 * as cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
 */
public class SystemWebViewEngine {
    private static final String TAG = "SystemWebViewEngine";
    public static final String BRIDGE_NAME = "_cordovaNative";

    protected final SystemWebView webView;
    protected final CordovaPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        this(new SystemWebView(context), preferences);
    }

    public SystemWebViewEngine(SystemWebView webView) {
        this(webView, null);
    }

    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    public void init(CordovaWebView parentWebView, final PluginManager pluginManager) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.endsWith("/cordova.js")) {
                    try {
                        return new WebResourceResponse("application/javascript", "UTF-8",
                                view.getContext().getAssets().open("www/cordova.js"));
                    } catch (Exception e) {
                        LOG.e(TAG, "assets/www/cordova.js is missing", e);
                    }
                }
                return null;
            }
        });
        webView.addJavascriptInterface(new Bridge(pluginManager), BRIDGE_NAME);
    }

    /** The object that the page sees as _cordovaNative. */
    public static class Bridge {
        private final PluginManager pluginManager;

        Bridge(PluginManager pluginManager) {
            this.pluginManager = pluginManager;
        }

        /**
         * Cordova's exposed exec also takes and checks a bridge secret and returns queued messages
         * for the page, but this stub takes no secret, returns nothing and passes the call
         * straight on.
         */
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            pluginManager.exec(service, action, callbackId, argsJson);
        }
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        PluginResult.Status status = result.getStatus();
        // The status number is this stub enum's ordinal, so OK is 0, whereas Cordova's enum starts
        // with NO_RESULT, numbers OK as 1 and also counts NO_RESULT as success.
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (status == PluginResult.Status.OK) + "," + status.ordinal() + ",["
                + result.getEncodedMessage() + "]," + result.getKeepCallback() + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    public void destroy() {
        webView.destroy();
    }
}
