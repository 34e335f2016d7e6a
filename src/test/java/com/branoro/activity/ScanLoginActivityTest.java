/*
 * Runs ScanLoginActivity against a MockWebServer whose dispatcher passes each request's path and
 * body to a ScanLoginServer, which keeps the state of each code. One test confirms and expects the
 * code GRANTED, a finishing screen and a "Logged in" toast; the other cancels and expects
 * CANCELLED, then opens an unknown uuid and expects an expiry toast. The scan login URL is swapped
 * for the server's in setUp and restored in tearDown so later tests see the original. Codes come
 * from server.show(), whose uuid is passed to the screen as an extra.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.branoro.brcode.ScanImages.waitFor;

import android.content.Intent;

import com.branoro.ccs.R;
import com.branoro.connect.BuildConfig;
import com.branoro.scanserver.ScanLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The QR login confirmation, against the scan-login server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginActivityTest {

    /**
     * The HTTP endpoint the activity talks to; the ScanLoginServer below decides every reply.
     */
    private final MockWebServer web = new MockWebServer();
    private final ScanLoginServer server = new ScanLoginServer();
    private String oldUrl;

    @Before
    public void setUp() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // handle returns null for a request it does not serve, which becomes a 404.
                String reply = server.handle(request.getPath(), request.getBody().readUtf8());
                return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply);
            }
        });
        web.start();
        oldUrl = BuildConfig.MAS_SCAN_LOGIN_URL;
        // The old value is kept first so tearDown can put it back.
        BuildConfig.MAS_SCAN_LOGIN_URL = web.url("/mas/").toString();
    }

    @After
    public void tearDown() throws Exception {
        BuildConfig.MAS_SCAN_LOGIN_URL = oldUrl;
        web.shutdown();
    }

    private ScanLoginActivity open(String uuid) {
        // As the scan dispatcher starts it for a scan_login code.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.branoro.activity.ScanLoginActivity")
                .putExtra("uuid", uuid);
        return Robolectric.buildActivity(ScanLoginActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingLogsTheOtherDeviceIn() {
        // show() registers a fresh code and returns the uuid that the scan would have read.
        String uuid = server.show();
        ScanLoginActivity activity = open(uuid);
        // The server has the scan before the screen has its token: wait for its loading dialog to close.
        waitFor(() -> server.state(uuid) == ScanLoginServer.State.SCANNED && !activity.isShowing());
        activity.findViewById(R.id.btn_mas_scan_login).performClick();
        // The screen finishes only after the server has answered the confirmation.
        waitFor(activity::isFinishing);
        assertEquals(ScanLoginServer.State.GRANTED, server.state(uuid));
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelOrAnExpiredCodeCloseTheScreen() {
        String uuid = server.show();
        ScanLoginActivity activity = open(uuid);
        // The server has the scan before the screen has its token: wait for its loading dialog to close.
        waitFor(() -> server.state(uuid) == ScanLoginServer.State.SCANNED && !activity.isShowing());
        activity.findViewById(R.id.btn_mas_scan_login_cancel).performClick();
        waitFor(activity::isFinishing);
        assertEquals(ScanLoginServer.State.CANCELLED, server.state(uuid));

        // A uuid the server never showed, which the screen treats as an expired code.
        ScanLoginActivity expired = open("unknown");
        waitFor(expired::isFinishing);
        assertTrue(ShadowToast.showedToast("The QR code has expired"));
    }
}
