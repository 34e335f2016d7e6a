/*
 * Tests WebHelper's intent builder and its URL classification. The first test binds an in-process
 * WebService, publishes a module on a local ModuleHost and starts it through WebHelper. It then
 * launches the resulting ModuleWebActivity and pumps the main looper until its WebView loads the
 * unpacked index.html with the route appended. The second test checks the extras, action and
 * request code on direct starts, and the third checks how URLs are sorted into module, web page or
 * unknown.
 */
package com.branoro.commonui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import com.branoro.mapserver.ModuleHost;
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
    public void startOpensTheModuleInTheWebContainer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created, and its binder is registered for WebService's component, so
        // any bind to that component during the start reaches this instance.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        // The module store fetches the module from the module server and unpacks it before it is shown.
        ModuleHost host = new ModuleHost();
        // The identifier given here is the one requested from WebHelper below, and the single
        // index.html entry is the file expected on disk afterwards.
        host.modules.putModule("Apps", "com.test.module", "Test", 0, "1",
                Collections.singletonMap("index.html", "<html>home</html>"));
        WebHelper.intent(app).identifier("com.test.module").content("#/home").from(From.MAIN)
                .userAgent(UserAgentType.AppStore).start();

        // The start goes through the application, so the intent is read from the application's
        // shadow; resolving it confirms it lands on ModuleWebActivity however it is addressed.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ModuleWebActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        ModuleWebActivity activity = Robolectric.buildActivity(ModuleWebActivity.class, started).setup().get();
        File entry = new File(app.getExternalFilesDir(""), "www/com.test.module/index.html");
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // Polls for up to 10 seconds, idling the main looper on each pass, because fetching and
        // unpacking finish later; the loop stops as soon as any URL is loaded, and the asserts
        // below check which one.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(webView).getLastLoadedUrl() == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(entry.isFile());
        assertEquals("file://" + entry.getAbsolutePath() + "#/home", shadowOf(webView).getLastLoadedUrl());
        // UserAgentType.AppStore shows up as a trailing " AppStore" on the WebView's user agent.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" AppStore"));
        // Destroys the service and closes the module host so neither outlives this test.
        service.destroy();
        host.close();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if there is none;
     * a leaf view ends the loop at once because the ViewGroup check is part of the loop condition.
     */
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
    /** Started directly by the container's action, with the extras and the extra object handed to the app. */
    @Test
    public void startDirectlyOpensTheContainerByItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Object extra = new Object();
        // startDirectly starts from the given activity, so the intent is read from that activity's
        // shadow, not the application's.
        WebHelper.intent(app).url("http://localhost/a.html").title("A").extra(extra).startDirectly(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModuleWebActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertEquals("http://localhost/a.html", started.getStringExtra(WebHelper.URL_EXTRA));
        assertEquals("A", started.getStringExtra(WebHelper.TITLE_EXTRA));
        // HAS_EXTAR only flags that an extra was given; the object itself is read back by identity
        // from CommonApplication, not from the intent.
        assertTrue(started.getBooleanExtra(WebHelper.HAS_EXTAR, false));
        assertSame(extra, com.branoro.commonui.CommonApplication.getApp().getH5Extra());

        WebHelper.intent(app).identifier("com.test.module").startDirectlyForResult(activity, 5);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);
        // This start is addressed by an action made of the package name plus ".ModuleWebActivity",
        // with the module id carried as an extra.
        assertEquals(app.getPackageName() + ".ModuleWebActivity", forResult.intent.getAction());
        assertEquals("com.test.module", forResult.intent.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        // get() only builds the intent; with a URL and no identifier it carries no action.
        assertNull(WebHelper.intent(app).url("x").get().getAction());
    }

    /** A URL with the module marker is an H5 module (its id and query as JSON), another http URL a web page. */
    @Test
    public void urlsAreSortedIntoModulesAndWebPages() throws Exception {
        String module = "https://host/open?mc_widget_identifier=com.test.module&page=home";
        // The mc_widget_identifier query parameter marks an H5 module; its value becomes the
        // identifier, and the other parameters (here page=home) come back as JSON from
        // getExtraByUrl.
        assertEquals(WebType.H5, WebHelper.getWebType(module));
        assertEquals("com.test.module", WebHelper.getIdentifierByUrl(module));
        assertEquals("home", WebHelper.getExtraByUrl(module).getString("page"));
        // A JSON string holding the same key is accepted as well.
        assertEquals("com.test.json", WebHelper.getIdentifierByUrl("{\"mc_widget_identifier\":\"com.test.json\"}"));
        assertEquals(WebType.WEB, WebHelper.getWebType("http://host/page"));
        assertNull(WebHelper.getIdentifierByUrl("http://host/page"));
        // An ftp URL, like null below, is classed as UNKNOWN, not WEB.
        assertEquals(WebType.UNKNOWN, WebHelper.getWebType("ftp://host/file"));
        assertEquals(WebType.UNKNOWN, WebHelper.getWebType(null));
        // A string that holds the marker but is neither a URL nor JSON gives null extras instead
        // of an exception.
        assertNull(WebHelper.getExtraByUrl("mc_widget_identifier broken"));
    }
}
