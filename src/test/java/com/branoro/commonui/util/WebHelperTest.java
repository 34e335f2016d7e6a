package com.branoro.commonui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.mapserver.ModuleServer;
import com.branoro.web.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

    @Test
    public void startOpensTheModuleInTheWebContainer() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        // The module store fetches the module from the module server and unpacks it before it is shown.
        ModuleServer.get().putModule("Apps", "com.test.module", "Test", 0, "1",
                Collections.singletonMap("index.html", "<html>home</html>"));
        WebHelper.intent(app).identifier("com.test.module").content("#/home").from(From.MAIN)
                .userAgent(UserAgentType.AppStore).start();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ModuleWebActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        ModuleWebActivity activity = Robolectric.buildActivity(ModuleWebActivity.class, started).setup().get();
        File entry = new File(app.getExternalFilesDir(""), "www/com.test.module/index.html");
        WebView webView = findWebView(activity.getWindow().getDecorView());
        for (long end = System.currentTimeMillis() + 10000; shadowOf(webView).getLastLoadedUrl() == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(entry.isFile());
        assertEquals("file://" + entry.getAbsolutePath() + "#/home", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" AppStore"));
        service.destroy();
        ModuleServer.get().clear();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
