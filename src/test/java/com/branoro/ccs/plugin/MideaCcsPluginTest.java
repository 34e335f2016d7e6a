/*
 * Runs the message-centre actions of MideaCcsPlugin from a web page activity, against a
 * MockWebServer and a WebService started by MsgCenterActivityTest.start. That helper records each
 * request as a string of its path, a space and its body, as the prefixes below show. The test also
 * registers on the default EventBus to catch OpenWebviewEvent posts. BuildConfig.POLICY_SID is a
 * static that one test changes, so tearDown sets it back to 442 before stopping the server and
 * service.
 */
package com.branoro.ccs.plugin;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.ccs.R;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.web.WebService;
import com.branoro.web.events.OpenWebviewEvent;
import com.drarezo.msg_center.CcsContext;
import com.drarezo.msg_center.MsgCenterActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

import static com.drarezo.msg_center.MsgCenterActivityTest.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message-centre actions of MideaCcsPlugin as a page calls them, against a message server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MideaCcsPluginTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write lists let entries added on the server's or a posting thread be read by the
     * test thread without locking.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Application app;
    private ServiceController<WebService> service;
    private ModuleWebActivity page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = com.drarezo.msg_center.MsgCenterActivityTest.start(server, requests);
        page = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after the page is built and unregistered in tearDown, so the bus keeps no
        // instance from a finished test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        BuildConfig.POLICY_SID = 442;
        com.drarezo.msg_center.MsgCenterActivityTest.stop(server, service);
    }

    @Subscribe
    public void on(OpenWebviewEvent event) {
        events.add(event);
    }

    /**
     * True when any recorded request begins with the given path-and-body prefix.
     */
    private boolean sent(String prefix) {
        return requests.stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void rollContentGivesTheFirstPolicyArticlesOrAnError() {
        // Argument 2 asks for two articles: T3 and T2 come back, T2 with an extra field, and T1 is
        // left out.
        String answer = exec(page, "MideaCcsPlugin", "getRollContent", "[2]");
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"C1\",true,"));
        assertTrue(answer, answer.contains("{\"title\":\"T3\"}") && answer.contains("\"title\":\"T2\",\"extra\":")
                && !answer.contains("T1"));
        // The first page must be fetched with sid 442, endPushId 0 and pageNum 0.
        assertTrue(requests.toString(), sent("/mpm/v5/app/notify/getPushHistory sid=442&endPushId=0&pageNum=0&"));

        // With the sid changed to 500, the same call must answer failure.
        BuildConfig.POLICY_SID = 500;
        answer = exec(page, "MideaCcsPlugin", "getRollContent", "[2]");
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"C1\",false,"));
    }

    @Test
    public void theUnreadCountIsSummedOnceThenCached() {
        String answer = exec(page, "MideaCcsPlugin", "getUnreadMsgCount", "[]");
        assertTrue(answer, answer.contains(",[3],"));
        // The second call must send no request, with the count 3 served from the cache.
        int sentBefore = requests.size();
        answer = exec(page, "MideaCcsPlugin", "getUnreadMsgCount", "[]");
        assertTrue(answer, answer.contains(",[3],"));
        assertEquals(sentBefore, requests.size());
    }

    @Test
    public void thePageSetsTheRoleClosesTheWaitViewAndOpensThePolicyArticles() {
        // setRoleType must answer success and store role 2 in CcsContext.
        assertTrue(exec(page, "MideaCcsPlugin", "setRoleType", "[2]").contains("\"C1\",true"));
        assertEquals(2, CcsContext.getRoleType());
        // Closing the wait view must post exactly one OpenWebviewEvent.
        exec(page, "MideaCcsPlugin", "closeWaitView", "[]");
        assertEquals(1, events.size());

        exec(page, "MideaCcsPlugin", "showPolicyArticles", "[]");
        // The articles screen is started from the application context with flag 1.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("flag", 0));
        MsgCenterActivity articles = Robolectric.buildActivity(MsgCenterActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Policy articles", ((TextView) articles.findViewById(R.id.mc_toolbar_title)).getText().toString());
        // Opening the articles fetches with an empty endPushId and pageNum 1, unlike the roll
        // content call.
        assertTrue(requests.toString(), sent("/mpm/v5/app/notify/getPushHistory sid=442&endPushId=&pageNum=1&"));
    }

    @Test
    public void logoutFromThePageEndsTheSessionAndOpensTheLogin() {
        // Logout must clear the access token, start LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // finish the page.
        exec(page, "MideaCcsPlugin", "logout", "[]");
        assertNull(MucSdk.accessToken());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
    }
}
