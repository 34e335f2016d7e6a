/*
 * Checks the login session that MucSdk keeps, using a MockWebServer in place of the login
 * endpoint. setUp points BuildConfig.MUC_API at the server, so each login call takes the next
 * queued reply in order, and tearDown shuts the server. The first test runs password login,
 * auto-login and logout while a listener tied to a hand-driven lifecycle records each event. The
 * second test shows that a refused login leaves no session behind. Both tests read the session
 * back through MucSdk's static calls.
 */
package com.drarezo.muc.api;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.branoro.connect.BuildConfig;
import com.drarezo.http.error.McHttpException;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.model.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MucSdkTest {

    /**
     * The reply body has code 0, and %s is filled with the access token. The uid u1 and the name
     * Alice in it are what the assertions read back after login.
     */
    static final String LOGIN_OK = "{\"code\":0,\"data\":{\"accessToken\":\"%s\",\"userInfo\":{\"uid\":\"u1\",\"name\":\"Alice\"}}}";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // This must be set before the first login call, because the SDK takes its login address
        // from this field.
        BuildConfig.MUC_API = server.url("/muc/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pwdLoginKeepsTheSessionAutoLoginRenewsItLogoutEndsIt() throws Exception {
        List<String> events = new ArrayList<>();
        // A hand-made owner lets the test move the listener's lifecycle with markState. RESUMED
        // lets events through now, and DESTROYED later shuts them off.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).markState(Lifecycle.State.RESUMED);
        // The listener is registered against the owner's lifecycle. The end of the test shows that
        // once that lifecycle is DESTROYED, events stop reaching it.
        MucSdk.regAuthCallback(new MucAuthListener() {
            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {
                events.add("login " + loginInfo.getAccessToken());
            }

            @Override
            public void onLoginFail(Throwable throwable) {
                events.add("fail");
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        }, owner.getLifecycle());
        assertFalse(MucSdk.canLogin());

        server.enqueue(new MockResponse().setBody(String.format(LOGIN_OK, "t1")));
        // blockingFirst waits for the login to finish, so the session is stored before canLogin
        // and uid are checked.
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
        // takeRequest also removes this request from the server, so the next takeRequest returns
        // the auto-login body.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"account\":\"alice\""));
        assertTrue(MucSdk.canLogin());
        assertEquals("u1", MucSdk.uid());
        assertEquals("Alice", MucSdk.curUserInfo().getName());

        server.enqueue(new MockResponse().setBody(String.format(LOGIN_OK, "t2")));
        // Auto-login sends the stored account and password again, as the body check shows. The new
        // token t2 replaces t1.
        MucSdk.getInstance().autoLogin().blockingFirst();
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("\"account\":\"alice\"") && body.contains("\"password\":\"secret\""));
        assertEquals("t2", MucSdk.accessToken());

        MucSdk.getInstance().logout();
        assertFalse(MucSdk.canLogin());
        // Logout ends the session, but the last account is still kept.
        assertEquals("alice", MucSdk.getInstance().lastAccount());
        // Listener callbacks arrive through the main looper, so it is drained before reading
        // events. The expected order is login t1, login t2, then logout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[login t1, login t2, logout]", events.toString());

        // a destroyed screen hears no more
        ((LifecycleRegistry) owner.getLifecycle()).markState(Lifecycle.State.DESTROYED);
        MucSdk.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        // The second logout happens after DESTROYED, so nothing is recorded and the count stays at
        // the 3 events from before.
        assertEquals(3, events.size());
    }

    @Test
    public void refusedLoginFailsWithTheServerCodeAndKeepsNoSession() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":61008,\"msg\":\"unknown user\"}"));
        // A reply with a non-zero code ends the login with an McHttpException that carries that
        // code.
        Throwable error = MucSdk.getInstance().pwdLogin("bob", "pw").test().await().errors().get(0);
        assertEquals(61008, ((McHttpException) error).getErrorCode());
        assertFalse(MucSdk.canLogin());
        // With no session kept, auto-login has nothing to renew and ends in an error.
        assertFalse(MucSdk.getInstance().autoLogin().test().await().errors().isEmpty());
    }
}
