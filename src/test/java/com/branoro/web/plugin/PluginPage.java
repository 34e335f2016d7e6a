package com.branoro.web.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.web.WebService;
import com.drarezo.http.StandIn;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.server.SignInServer;

import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A page in the web container that calls plugins through the bridge, as cordova.exec does. */
public class PluginPage {
    public final ActivityController<ModuleWebActivity> controller;
    public final ModuleWebActivity activity;
    public final WebView webView;
    private int calls;

    public PluginPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                Robolectric.setupService(WebService.class).onBind(null));
        controller = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup();
        activity = controller.get();
        idle();
        webView = activity.getWebView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls service.action(args) and returns the page's last callback after the main thread has run. */
    public String exec(String service, String action, String args) {
        String callbackId = service + (++calls);
        SystemWebViewEngine.Bridge bridge = (SystemWebViewEngine.Bridge) shadowOf(webView).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
        bridge.exec(service, action, callbackId, args);
        idle();
        return last();
    }

    public String last() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Waits (up to 20 s) until the page's last callback holds the text. */
    public String await(String text) throws InterruptedException {
        for (int i = 0; i < 2000 && (last() == null || !last().contains(text)); i++) {
            Thread.sleep(10);
            idle();
        }
        return last();
    }

    /** Waits (up to 20 s) for the next activity that the host starts. */
    public Intent started() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 2000 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return intent;
    }

    /** Signs the user in at a sign-in server that the test runs (it must be started). */
    public static void signIn(MockWebServer muc, String uid) {
        SignInServer server = new SignInServer(uid, "secret", uid);
        muc.setDispatcher(new StandIn(r -> server.handle(r.getRequestUrl().encodedPath(), StandIn.body(r))));
        BuildConfig.MUC_API = muc.url("/muc/").toString();
        MucSdk.getInstance().pwdLogin(uid, "secret").blockingFirst();
    }

    /** The message of a page callback: the JSON text of its one argument. */
    public static String message(String js) {
        return js.substring(js.indexOf(",[") + 2, js.lastIndexOf("],"));
    }

    /** The JS call that hands a plugin's answer to the page's callback. */
    public static String answer(String callbackId, boolean ok, String message, boolean keep) {
        return "cordova.callbackFromNative(\"" + callbackId + "\"," + ok + "," + (ok ? 0 : 4) + ",[" + message + "]," + keep + ");";
    }
}
