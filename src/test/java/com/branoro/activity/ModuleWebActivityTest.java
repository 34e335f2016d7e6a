/*
 * Opens ModuleWebActivity with a bound WebService and a page URL, adds EchoPlugin to its Cordova
 * plugin manager, and then calls plugins through the WebView's JavaScript bridge as a page would.
 * Each call idles the main looper and reads the last script evaluated in the WebView, which is how
 * plugin answers and errors return to the page. The second test routes an activity result and a
 * new intent through the host to the plugin.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.branoro.commonui.util.WebHelper;
import com.branoro.cordova.engine.MideaWebView;
import com.branoro.web.WebService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ModuleWebActivityTest {

    /** A plugin as a page sees it: answers, keeps a callback for an activity result, records new intents. */
    public static class EchoPlugin extends CordovaPlugin {
        /**
         * Holds the pick call's callback until onActivityResult answers it.
         */
        private CallbackContext pending;

        @Override
        public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
            if ("echo".equals(action)) {
                // On an empty array getJSONObject(0) throws, which the page receives as
                // JSON_EXCEPTION.
                callbackContext.success(args.getJSONObject(0));
                callbackContext.success("second answer");
                return true;
            } else if ("pick".equals(action)) {
                pending = callbackContext;
                // Request code 7 comes back as the first part of the answer.
                cordova.startActivityForResult(this, new Intent("test.PICK"), 7);
                return true;
            }
            // Unknown actions return false, which the page receives as INVALID_ACTION.
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Answers "requestCode:resultCode:v". RESULT_OK is -1, so the test expects "7:-1:x".
            pending.success(requestCode + ":" + resultCode + ":" + intent.getStringExtra("v"));
        }

        @Override
        public void onNewIntent(Intent intent) {
            // Sent under the callback id "intent", not the id of any exec call.
            webView.sendPluginResult(new org.apache.cordova.PluginResult(
                    org.apache.cordova.PluginResult.Status.OK, intent.getAction()), "intent");
        }
    }

    private ServiceController<WebService> service;
    private ActivityController<ModuleWebActivity> controller;
    private ModuleWebActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The system binds WebService, which the page waits for; Robolectric needs to be handed its binder.
        service = Robolectric.buildService(WebService.class).create();
        // Hands the service's binder to bindService so the binding can complete under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        Intent intent = new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html");
        controller = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup();
        activity = controller.get();
        // Lets the page load and service binding finish before the plugin is added.
        shadowOf(Looper.getMainLooper()).idle();
        // Registers Echo at runtime under the service name the page uses; false means it is not
        // created at startup.
        activity.appView.getPluginManager().addService(new PluginEntry("Echo", EchoPlugin.class.getName(), false));
        webView = (WebView) activity.appView.getView();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** What the page's cordova.exec hands to the native bridge. */
    private String exec(String service, String action, String callbackId, String args) {
        // The bridge object the activity registered on the WebView under BRIDGE_NAME.
        SystemWebViewEngine.Bridge bridge =
                (SystemWebViewEngine.Bridge) shadowOf(webView).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
        bridge.exec(service, action, callbackId, args);
        // Plugin answers are delivered on the main looper, so it must run before the script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallReachesPluginAndItsAnswerComesBack() {
        assertEquals("http://localhost/page.html", shadowOf(webView).getLastLoadedUrl());
        // config.xml's "webview" preference picks the engine.
        assertTrue(webView instanceof MideaWebView);
        // One answer only: the plugin's second success is dropped.
        assertEquals("cordova.callbackFromNative(\"Echo1\",true,0,[{\"a\":1}],false);",
                exec("Echo", "echo", "Echo1", "[{\"a\":1}]"));
        // An action the plugin refuses gives status 2.
        assertEquals("cordova.callbackFromNative(\"Echo2\",false,2,[\"INVALID_ACTION\"],false);",
                exec("Echo", "nope", "Echo2", "[]"));
        // A service with no plugin gives status 1.
        assertEquals("cordova.callbackFromNative(\"None3\",false,1,[\"CLASS_NOT_FOUND_EXCEPTION\"],false);",
                exec("None", "any", "None3", "[]"));
        assertEquals("cordova.callbackFromNative(\"Echo4\",false,3,[\"JSON_EXCEPTION\"],false);",
                exec("Echo", "echo", "Echo4", "[]"));
    }

    @Test
    public void hostHandsActivityResultsAndNewIntentsToPlugins() {
        exec("Echo", "pick", "Echo1", "[]");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("test.PICK", started.getAction());
        // Delivers RESULT_OK with extra v = "x" for the pick intent.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("v", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cordova.callbackFromNative(\"Echo1\",true,0,[\"7:-1:x\"],false);",
                shadowOf(webView).getLastEvaluatedJavascript());

        // The new intent reaches the plugin's onNewIntent through the host.
        controller.newIntent(new Intent("test.NEW"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cordova.callbackFromNative(\"intent\",true,0,[\"test.NEW\"],false);",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
