/*
 * Drives NetWork's post-login calls against a MockWebServer. setUp points the MUC, map and H5
 * cookie endpoints in BuildConfig at the server and stubs a successful MUC login. Each test then
 * adds replies for the user-centre login and, where needed, the widget list. afterLogin performs
 * the password login, starts LoginActivity and calls getCookie or cookieAndH5, then pumps the main
 * looper until an activity starts or a toast appears with the token cleared. tearDown restores the
 * config fields and tears down the activity that afterLogin created, so every test must call
 * afterLogin.
 */
package com.branoro.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.branoro.IApplication;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebService;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * After a login, the user-centre login (H5_COOKIE) and the server's first module (GET_IDENTIFIER_FROM_SERVER)
 * as DeviceBindFragment's route calls them, and the session they leave for the web process.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
    private final MockWebServer server = new MockWebServer();
    /** Path -> reply; other paths answer 404. */
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /**
     * Each request body is recorded by path so tests can check what was sent; a later request to
     * the same path overwrites the earlier body.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private Application app;
    /**
     * Read at construction, before setUp overwrites the field, so tearDown can put it back.
     */
    private final String mapApi = BuildConfig.MAP_API;
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() throws Exception {
        // Replies are looked up by the exact request path, including any query string; unmatched
        // paths get 404, which the failure cases rely on.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The body is read before replying, so it is recorded even when the answer is 404.
                bodies.put(path, request.getBody().readUtf8());
                MockResponse reply = replies.get(path);
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        BuildConfig.MUC_API = server.url("/muc/").toString();
        BuildConfig.MAP_API = server.url("/map/").toString();
        BuildConfig.H5_COOKIE = server.url("/").toString();
        // Stubbed MUC login: code 0 with token t1 and uid u1, consumed by pwdLogin in afterLogin.
        replies.put("/muc/login", new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t1\",\"userInfo\":{\"uid\":\"u1\"}}}"));
    }

    @After
    public void tearDown() throws Exception {
        BuildConfig.H5_COOKIE = "";
        BuildConfig.GET_IDENTIFIER_FROM_SERVER = false;
        BuildConfig.MAP_API = mapApi;
        // The activity is paused, stopped and destroyed before the server shuts down.
        login.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * After a login (the stored account), on the login screen, the call as DeviceBindFragment's route makes it;
     * returns what opens next, or null once a failure is shown and the session is gone.
     */
    private Intent afterLogin(boolean fromServer) throws Exception {
        // blockingFirst waits for the login call to finish, so the session exists before NetWork
        // runs.
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        // true is used by the tests that set GET_IDENTIFIER_FROM_SERVER and stub the widget list.
        if (fromServer) {
            NetWork.cookieAndH5(activity);
        } else {
            NetWork.getCookie(activity);
        }
        // Up to 400 rounds of 50 ms, about 20 seconds, since the HTTP calls finish off the main
        // thread; each round idles the main looper, then checks for a started activity (success)
        // or a toast with the token gone (failure).
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (ShadowToast.getTextOfLatestToast() != null && MucSdk.accessToken() == null) {
                return null;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing happened");
    }

    private void sucReply(String body) {
        // The reply carries an X-Session header and a SESSION cookie; the first test checks that
        // both reach the web process.
        replies.put("/usercenter-web/app/login", new MockResponse().addHeader("X-Session", "s1").addHeader("Set-Cookie", "SESSION=c1; Path=/").setBody(body));
    }

    @Test
    public void userCentreLoginOpensTheMallAndLeavesItsSessionForTheWebProcess() throws Exception {
        sucReply("{\"success\":true,\"code\":200,\"content\":{\"token\":\"c1\"}}");
        Intent module = afterLogin(false);
        // Without GET_IDENTIFIER_FROM_SERVER, a fixed module id opens and an update check is
        // requested.
        assertEquals("com.branoro.msd.wholesaleMall", module.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertTrue(module.getBooleanExtra(WebHelper.UPDATE_CHECK, false));
        // The stored account name and password are posted as JSON under data.
        assertEquals("{\"data\":{\"loginId\":\"alice\",\"password\":\"secret\"}}", bodies.get("/usercenter-web/app/login"));
        assertTrue(login.get().isFinishing());

        // The service is created in-process and its binder registered, so WebAidlManger.bind
        // connects to it after one idle of the main looper.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        try {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                    service.get().onBind(null));
            WebAidlManger.bind(app);
            shadowOf(Looper.getMainLooper()).idle();
            IApplication application = WebAidlManger.getInterface().getIApplication();
            // The web process gets the reply's content object as JSON, the response headers as
            // text lines, and the cookies as a name-to-value map.
            assertEquals("{\"token\":\"c1\"}", application.getContentMsg());
            assertTrue(application.getExtraMsg().contains("X-Session: s1\n"));
            assertEquals(Collections.singletonMap("SESSION", "c1"), application.getCookies());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void refusedUserCentreLoginLogsOutAndStaysOnLogin() throws Exception {
        // success false with code 401 is the refused case, answered with the failure toast and a
        // logout.
        sucReply("{\"success\":false,\"code\":401}");
        // Null means afterLogin hit its failure branch: a toast was shown and the access token was
        // cleared.
        assertEquals(null, afterLogin(false));
        assertEquals("登录失败，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void serverChosenModuleOpensAfterBothLogins() throws Exception {
        BuildConfig.GET_IDENTIFIER_FROM_SERVER = true;
        sucReply("{\"success\":true,\"code\":200,\"content\":{}}");
        // Two categories are listed; the first module of the first category, com.test.first, is
        // expected to open and be stored in DataManager.
        replies.put("/map/v5/widgets", new MockResponse().setBody("{\"code\":0,\"data\":{\"categories\":["
                + "{\"modules\":[{\"identifier\":\"com.test.first\"},{\"identifier\":\"com.test.second\"}]},"
                + "{\"modules\":[{\"identifier\":\"com.test.third\"}]}]}}"));
        Intent module = afterLogin(true);
        assertEquals("com.test.first", module.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertEquals("com.test.first", DataManager.getInstance().getIndetifier());
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void noModuleFromTheServerLogsOut() throws Exception {
        BuildConfig.GET_IDENTIFIER_FROM_SERVER = true;
        sucReply("{\"success\":true,\"code\":200,\"content\":{}}");
        // A category with an empty module list is treated like a refused login.
        replies.put("/map/v5/widgets", new MockResponse().setBody("{\"code\":0,\"data\":{\"categories\":[{\"modules\":[]}]}}"));
        assertEquals(null, afterLogin(true));
        assertEquals("登录失败，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertFalse(login.get().isFinishing());
    }
}
