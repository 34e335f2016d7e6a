package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branoro.connect.BuildConfig;
import com.drarezo.http.StandIn;
import com.drarezo.push.server.PushServer;
import com.drarezo.util.PushUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    private final MockWebServer muc = new MockWebServer(), web = new MockWebServer();
    private final PushServer server = new PushServer();
    private PluginPage page;

    /** PushUtil sets push up once per process; each test here starts it afresh, with the push server stand-in. */
    private static void newProcess() throws Exception {
        // The flag is static, so it is set on a null receiver; clearing it both before and after
        // each test keeps one test's push setup from carrying into the next.
        Field initialized = PushUtil.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        web.setDispatcher(new StandIn(r -> server.handle(r.getPath(), StandIn.body(r))));
        BuildConfig.PUSH_API = web.url("/push/").toString();
        muc.start();
        // The page is built only after signing in; the bound token is then expected under u5.
        PluginPage.signIn(muc, "u5");
        page = new PluginPage();
    }

    @After
    public void tearDown() throws Exception {
        muc.shutdown();
        web.shutdown();
        newProcess();
    }

    private String tokenAfter(int ms) throws InterruptedException {
        Thread.sleep(ms);
        return server.tokenOf("u5");
    }

    @Test
    public void pageBindsAndUnbindsPush() throws Exception {
        // Callback ids run PushPlugin1, PushPlugin2 in call order because PluginPage numbers each
        // exec; the bind answers OK at once while the token reaches the server later, hence the
        // polling.
        assertEquals(answer("PushPlugin1", true, "\"OK\"", false), page.exec("PushPlugin", "bind", "[\"key\", \"token\"]"));
        String token = null;
        for (int i = 0; i < 2000 && token == null; i++) {
            token = tokenAfter(10);
        }
        assertEquals("u5", token);
        assertEquals(answer("PushPlugin2", true, "\"OK\"", false), page.exec("PushPlugin", "unbind", "[\"key\"]"));
        for (int i = 0; i < 2000 && token != null; i++) {
            token = tokenAfter(10);
        }
        assertNull(token);
    }

    @Test
    public void bindWithoutBothArgumentsBindsNothing() throws Exception {
        // With only the key, the plugin still answers with success status but carries its
        // argument-error text, and 300 ms later nothing is bound.
        assertEquals(answer("PushPlugin1", true, "\"参数不对\"", false), page.exec("PushPlugin", "bind", "[\"key\"]"));
        assertNull(tokenAfter(300));
    }
}
