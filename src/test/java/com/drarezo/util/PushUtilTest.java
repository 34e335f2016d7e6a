/*
 * Checks PushUtil against a local MockWebServer. register posts a bind request and unregister
 * sends a second request to the same server. The push URL is set by overwriting
 * BuildConfig.PUSH_API before either call. Each request is taken from the server in order with a
 * time limit, so the two queued responses answer the bind and then the unbind.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.branoro.connect.BuildConfig;
import com.drarezo.muc.api.MucSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** IM login binds the device at the push server with the app's credentials; disconnect unbinds it. */
    @Test
    public void registerBindsAndUnregisterUnbinds() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"msg\":\"ok\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"msg\":\"ok\"}"));
        server.start();
        BuildConfig.PUSH_API = server.url("/push/").toString();
        Context app = RuntimeEnvironment.getApplication();
        // The language set here must show up in the bind body below.
        LocaleHelper.setLocale(app, "zh");

        PushUtil.register(app);
        // takeRequest blocks until the bind arrives or twenty seconds pass; a null result would
        // fail on the next line.
        RecordedRequest bind = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("POST", bind.getMethod());
        assertEquals("/push/bind", bind.getPath());
        String credentials = MucSdk.appKey() + ":" + BuildConfig.PUSH_SECRET;
        // The Basic credentials are the app key and the push secret joined by a colon,
        // Base64-encoded without line breaks.
        assertEquals("Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP), bind.getHeader("Authorization"));
        String body = bind.getBody().readUtf8();
        // The body carries the language chosen above and the model field as OTHER.
        assertTrue(body, body.contains("\"lang\":\"zh\"") && body.contains("\"model\":\"OTHER\""));

        PushUtil.unregister(app);
        String unbind = server.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8();
        // Unbinding sends an empty token.
        assertTrue(unbind, unbind.contains("\"token\":\"\""));
        java.util.Locale.setDefault(java.util.Locale.US);
    }
}
