/*
 * Runs UnifiedPush against a PushServer answered by the same MockWebServer that served the login.
 * setUp logs in as u1, so MucSdk.uid and MucSdk.appKey have values for the push config. register
 * and unRegister report back through broadcasts, which awaitBroadcast polls for. A message pushed
 * through the server must both show a notification whose tap carries its extras and send its own
 * broadcast. The second test points the bind at a closed port and expects a failed result.
 */
package com.drarezo.push.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.branoro.connect.BuildConfig;
import com.drarezo.http.StandIn;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.push.server.PushServer;
import com.drarezo.util.PushReceive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnifiedPushTest {

    private final MockWebServer muc = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        muc.start();
        BuildConfig.MUC_API = muc.url("/muc/").toString();
        // This reply is taken by the login below. The uid u1 is what register binds later.
        muc.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t1\",\"userInfo\":{\"uid\":\"u1\",\"name\":\"Alice\"}}}"));
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
    }

    @After
    public void tearDown() throws Exception {
        muc.shutdown();
    }

    /** Waits for the push receiver's broadcast of the action and returns its payload. */
    private Object awaitBroadcast(String action, int index) throws InterruptedException {
        // The loop polls up to 100 times with 50 ms pauses, about 5 s, because the result
        // broadcast can come after the call returns.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // seen++ only runs for intents with this action, so index counts matching
                // broadcasts only. Index 1 picks the second one, such as the unRegister result
                // that follows the register result.
                if (action.equals(intent.getAction()) && seen++ == index) {
                    // The test also requires a PushReceive receiver to be registered for the
                    // broadcast.
                    assertTrue(shadowOf(app).getReceiversForIntent(intent).stream().anyMatch(r -> r instanceof PushReceive));
                    return intent.getParcelableExtra("data");
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** UnifiedPush as PushUtil sets it up, bound to the push server at the url. */
    private UnifiedPush init(String url) {
        UnifiedPush.getInstance().initContext(app, new PushConfig.Builder().setUrl(url).setSecret(BuildConfig.PUSH_SECRET)
                .setAppKey(MucSdk.appKey()).build());
        return UnifiedPush.getInstance();
    }

    @Test
    public void afterLoginPushIsBoundAndAPushedMessageIsNotifiedAndOpensTheMessage() throws Exception {
        PushServer server = new PushServer();
        // From here on, every request the MockWebServer receives goes to PushServer.handle with
        // its path and body.
        muc.setDispatcher(new StandIn(r -> server.handle(r.getPath(), StandIn.body(r))));
        UnifiedPush push = init(muc.url("/push/").toString());
        push.register(MucSdk.uid(), null, "en");

        UnifiedPushCommand bound = (UnifiedPushCommand) awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 0);
        assertEquals(2028, bound.getType());
        assertEquals(200, bound.getResultCode());
        assertEquals("u1", bound.getToken());
        assertEquals("u1", server.tokenOf("u1"));
        // bob never bound a token, so a push to bob is refused.
        assertFalse(server.push(app, "bob", "Hello", "Text", "{}"));

        assertTrue(server.push(app, "u1", "Notice", "New message", "{\"msgId\":\"m1\"}"));
        // The notification is read right after push returns, while the broadcast for the same
        // message is awaited separately below.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.branoro.ccs.push", tap.getAction());
        assertEquals("{\"msgId\":\"m1\"}", tap.getStringExtra("extras"));
        assertEquals("Notice", ((UnifiedPushMsg) awaitBroadcast(UnifiedPushReceiver.ACTION_NOTIFICATION, 0)).getTitle());

        push.unRegister();
        // Index 1 waits for the second command result, which comes from unRegister. After it, the
        // server has no token for u1.
        awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 1);
        assertNull(server.tokenOf("u1"));
    }

    @Test
    public void aBindThatCannotReachThePushServerIsReportedAsFailed() throws Exception {
        // Starting and then shutting a server gives an address where nothing listens.
        MockWebServer down = new MockWebServer();
        down.start();
        String url = down.url("/push/").toString();
        down.shutdown();

        init(url).register(MucSdk.uid(), null, "en");

        // The unreachable server shows up as result code 400 in the broadcast, not as an
        // exception.
        assertEquals(400, ((UnifiedPushCommand) awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 0)).getResultCode());
    }
}
