package com.branoro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.branoro.web.WebService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** A page of the web container as tests drive it: its bridge calls, and the wx app's answers. */
public final class PageHarness {
    public final ActivityController<ModuleWebActivity> controller;
    public final ModuleWebActivity activity;
    private final WebView webView;

    private PageHarness(Intent intent) {
        controller = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup();
        activity = controller.get();
        idle();
        webView = (WebView) activity.appView.getView();
    }

    /** Robolectric binds no service by itself: WebService's binder is handed to it (destroy it after the test). */
    public static ServiceController<WebService> bindWebService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        return service;
    }

    public static PageHarness open(Intent intent) {
        return new PageHarness(intent);
    }

    /** What the page's cordova.exec hands to the bridge; the page's last answer. */
    public String exec(String service, String action, String callbackId, String args) {
        ((SystemWebViewEngine.Bridge) shadowOf(webView).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME))
                .exec(service, action, callbackId, args);
        idle();
        return lastAnswer();
    }

    public String lastAnswer() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The page's answer as the bridge writes it (success: OK status 0, error: ERROR status 4). */
    public static String answer(String callbackId, boolean ok, String message) {
        return "cordova.callbackFromNative(\"" + callbackId + "\"," + ok + "," + (ok ? 0 : 4) + ",[" + message + "],false);";
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent with which the wx app starts an app's callback activity with its response. */
    public static Intent fromWx(Class<?> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
