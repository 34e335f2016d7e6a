/*
 * Tests MamSdk's update check and APK download against a MockWebServer whose URL is written into
 * BuildConfig.MAM_API. check enqueues a canned checkUpdate reply for one version and returns the
 * parsed data. The download test registers this class on EventBus and waits on a latch until a
 * progress event reports current equal to total, then checks the saved file, the MD5 header
 * carried by that event and the installer intent.
 */
package com.drarezo.mam;

import android.app.Activity;
import android.content.Intent;

import com.branoro.connect.BuildConfig;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.MucSdk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check (app version 1.0.0) and the download of the new APK. */
@RunWith(RobolectricTestRunner.class)
public class MamSdkTest {

    private final MockWebServer server = new MockWebServer();
    private MdEvent.RefreshAppUpdateProgressEvent done;
    /**
     * Counted down by the first progress event whose current equals total, which the download test
     * waits on.
     */
    private final CountDownLatch finished = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any request so MamSdk's client talks to this server. The "/mam/" suffix gives
        // the request path asserted in check.
        BuildConfig.MAM_API = server.url("/mam/").toString();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        // Only the final progress event is kept, so done always holds a completed download's path
        // and MD5.
        if (event.getCurrent() == event.getTotal()) {
            done = event;
            finished.countDown();
        }
    }

    /**
     * Each call consumes exactly one enqueued reply and one recorded request, so calls and
     * requests stay paired. The bundle URL points back at this server's /apk path.
     */
    private CheckUpdate check(String version) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"latestVersion\":{\"version\":\"" + version
                + "\",\"bundle\":\"" + server.url("/apk") + "\"}}}"));
        // blockingFirst waits for the reply, so the request has been recorded before takeRequest
        // reads it.
        Result<CheckUpdate> result = MamSdk.restClient().checkUpdate().blockingFirst();
        assertEquals("/mam/app/checkUpdate?appKey=YOUR_APP_KEY&platform=android", server.takeRequest().getPath());
        return result.getData();
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        // With the app at 1.0.0, versions compare part by part as numbers. 1.0.10 is newer, an
        // equal 1.0.0 is not, and 0.9.12 is older even though its last part, 12, exceeds 0.
        assertTrue(check("1.0.10").getLatestVersion().hasNewVersion());
        assertFalse(check("1.0.0").getLatestVersion().hasNewVersion());
        assertFalse(check("0.9.12").getLatestVersion().hasNewVersion());
    }

    @Test
    public void downloadApkSavesTheNewVersionAndOpensTheInstaller() throws Exception {
        // refreshAppVersion hands the checked 2.0 entry to MamSdk. downloadApk then takes the URL
        // and the file name "drarezo_ccs_release_v2.0.apk" from it.
        MamSdk.refreshAppVersion(check("2.0").getLatestVersion());
        EventBus.getDefault().register(this);
        // The reply's X-Md5 header travels to the final progress event and is read back through
        // getXMd5.
        server.enqueue(new MockResponse().setHeader("X-Md5", "abc").setBody("APK!"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MamSdk.downloadApk(activity);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        File apk = new File(done.getPath());
        assertEquals("drarezo_ccs_release_v2.0.apk", apk.getName());
        assertEquals("APK!", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals("abc", done.getXMd5());
        Intent install = null;
        // The installer is started off the test thread after the download, so the queue is polled
        // every 50 ms for up to 400 tries, about 20 seconds.
        for (int i = 0; i < 400 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
