package com.drarezo.push.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.branoro.connect.BuildConfig;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.push.server.PushServer;
import com.drarezo.util.PushReceive;
import com.drarezo.util.PushUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnifiedPushTest {

    private final MockWebServer muc = new MockWebServer();
    private final String pushApi = BuildConfig.PUSH_API;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        muc.start();
        BuildConfig.MUC_API = muc.url("/muc/").toString();
        muc.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t1\",\"userInfo\":{\"uid\":\"u1\",\"name\":\"Alice\"}}}"));
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
    }

    @After
    public void tearDown() throws Exception {
        BuildConfig.PUSH_API = pushApi;
        muc.shutdown();
    }

    /** Waits for the push receiver's broadcast of the action and returns its payload as JSON. */
    private String awaitBroadcast(String action, int index) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction()) && seen++ == index) {
                    assertTrue(shadowOf(app).getReceiversForIntent(intent).stream().anyMatch(r -> r instanceof PushReceive));
                    return new Gson().toJson((Object) intent.getParcelableExtra("data"));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void afterLoginPushIsBoundAndAPushedMessageIsNotifiedAndOpensTheMessage() throws Exception {
        PushUtil.register(app);

        assertTrue(awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 0).contains("\"type\":2028,\"resultCode\":200,\"token\":\"u1\""));
        assertEquals("u1", PushServer.get().tokenOf("u1"));
        assertFalse(PushServer.get().push(app, "bob", "Hello", "Text", "{}"));

        assertTrue(PushServer.get().push(app, "u1", "Notice", "New message", "{\"msgId\":\"m1\"}"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.branoro.ccs.push", tap.getAction());
        assertEquals("{\"msgId\":\"m1\"}", tap.getStringExtra("extras"));
        assertTrue(awaitBroadcast(UnifiedPushReceiver.ACTION_NOTIFICATION, 0).contains("\"title\":\"Notice\""));

        PushUtil.unregister(app);
        awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 1);
        assertNull(PushServer.get().tokenOf("u1"));
    }

    @Test
    public void theBindCarriesTheAppsBasicAuthAndAFailedBindIsReported() throws Exception {
        MockWebServer push = new MockWebServer();
        push.enqueue(new MockResponse().setBody("{\"status\":0,\"msg\":\"ok\"}"));
        push.start();
        BuildConfig.PUSH_API = push.url("/push/").toString();

        PushUtil.register(app);
        RecordedRequest bind = push.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/push/bind", bind.getPath());
        assertEquals("Basic " + Base64.encodeToString((MucSdk.appKey() + ":YOUR_PUSH_SECRET").getBytes(), Base64.NO_WRAP),
                bind.getHeader("Authorization"));
        String body = bind.getBody().readUtf8();
        assertTrue(body, body.contains("\"alias\":\"u1\"") && body.contains("\"token\":\"u1\",\"model\":\"OTHER\""));
        awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 0);

        push.shutdown();
        PushUtil.register(app);
        String result = awaitBroadcast(UnifiedPushReceiver.ACTION_COMMAND_RESULT, 1);
        assertTrue(result, result.contains("\"resultCode\":400"));
    }
}
