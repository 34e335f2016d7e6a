/*
 * Exercises MxScreenshotObserver end to end under Robolectric. A fake media provider claims every
 * image lies in the screenshots folder; the test fires a content change on an image URI and waits
 * for the report overlay in a ModuleWebActivity. Clicking the overlay must pass the image bytes,
 * Base64 encoded, to the page's reportErrorHandle and remove the overlay. setUp signs a user in
 * against a MockWebServer, registers the provider under the authority media and binds WebService
 * so the web activity can start. A second test checks that with the setting off no overlay
 * appears.
 */
package com.drarezo.biz;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.ccs.R;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.web.WebService;
import com.drarezo.muc.api.MucSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MxScreenshotObserverTest {

    /**
     * The image bytes the resolver hands out for the screenshot URI; the page must receive exactly
     * these, Base64 encoded.
     */
    static final byte[] SHOT = {1, 2, 3, 4, 5};

    /** The MediaStore as the observer reads it: every image lies in the screenshots folder. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers any query with one row over the requested columns: RELATIVE_PATH is
            // Pictures/Screenshots/ and every other column an empty string, so each image looks
            // like a screenshot.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.MediaColumns.RELATIVE_PATH.equals(projection[i]) ? "Pictures/Screenshots/" : "";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final MockWebServer muc = new MockWebServer();
    private Application app;
    private ServiceController<WebService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        muc.start();
        BuildConfig.MUC_API = muc.url("/muc/").toString();
        // The single queued reply answers the password login below with token t1 for uid u1.
        muc.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t1\",\"userInfo\":{\"uid\":\"u1\"}}}"));
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
        // Registered under the authority media, so queries the observer makes there reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // The service is created, not only bound, so tearDown can destroy it.
        service = Robolectric.buildService(WebService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the test's observer registration first, then setUp's service and login server.
        MxScreenshotObserver.unRegisterObserver(app);
        service.destroy();
        muc.shutdown();
    }

    private View awaitOverlay(ModuleWebActivity activity) throws InterruptedException {
        // Up to 60 rounds, each 100 ms of main-looper time plus 50 ms of real sleep; this gives
        // the observer's delayed check and any background read time to finish.
        for (int i = 0; i < 60; i++) {
            // the observer looks at a new image 500 ms after the last change
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The overlay is found by the id of its error text view; null means it is not shown
            // yet.
            View overlay = activity.findViewById(R.id.upload_error_tv);
            if (overlay != null) {
                return overlay;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aScreenshotShowsTheReportOverlayWhoseReportHandsTheImageToThePage() throws Exception {
        // as the report-issue switch turns it on (CustomApsect.getScreenAlerm)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setEnable is called before init and tryRegisterObserver; the second test uses the same
        // order with false, and there nothing is watched.
        MxScreenshotObserver.setEnable(true);
        MxScreenshotObserver.init(ConnectApplication.getInstance());
        MxScreenshotObserver.tryRegisterObserver(ConnectApplication.getInstance());
        ModuleWebActivity activity = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup().get();

        // Image id 42 under the external images URI; its content is registered before the change
        // is notified, so SHOT can be read from it.
        Uri shot = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        shadowOf(app.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(SHOT));
        app.getContentResolver().notifyChange(shot, null);
        View report = awaitOverlay(activity);
        assertNotNull(report);

        // Clicking the overlay must hand SHOT to the page as a javascript: URL and remove the
        // overlay.
        report.performClick();
        WebView webView = activity.getWebView();
        assertEquals("javascript:reportErrorHandle(\"" + Base64.encodeToString(SHOT, Base64.NO_WRAP) + "\")",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertNull(activity.findViewById(R.id.upload_error_tv));
    }

    @Test
    public void nothingIsWatchedWhileTheSettingIsOff() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MxScreenshotObserver.setEnable(false);
        MxScreenshotObserver.init(ConnectApplication.getInstance());
        MxScreenshotObserver.tryRegisterObserver(ConnectApplication.getInstance());
        ModuleWebActivity activity = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup().get();

        // No input stream is registered for id 43, since nothing is expected to read it.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "43"), null);
        // Here awaitOverlay runs its full 60 rounds, roughly 9 s, and returns null.
        assertNull(awaitOverlay(activity));
    }
}
