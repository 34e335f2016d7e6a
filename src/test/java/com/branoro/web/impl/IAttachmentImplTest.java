/*
 * Builds WebService and reaches its interfaces in two ways. One goes through WebAidlManger after
 * registering the binder for bindService. The other wraps the binder directly with
 * IWebInterface.Stub.asInterface. The attachment test reads back the request the service handed to
 * the shadow DownloadManager. The course test checks a DownloadBean flag before and after destroy.
 */
package com.branoro.web.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.branoro.course.bean.DownloadBean;
import com.branoro.web.IAttachment;
import com.branoro.web.IWebInterface;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/**
 * A page's attachment download, handed by the bound WebService to the system's download manager (which fetches it);
 * The web process ends course downloads through the same service.
 */
@RunWith(RobolectricTestRunner.class)
public class IAttachmentImplTest {
    /**
     * Fields are built for each test instance, so every test gets a newly created service, and
     * tearDown destroys it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void downloadIsQueuedWithTheSystem() throws Exception {
        // Lets WebAidlManger.bind receive the service's binder in place of a real bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        WebAidlManger.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        IAttachment attachment = WebAidlManger.getInterface().getIAttachment();

        attachment.downloadFile1("{\"url\":\"http://localhost/files/report.pdf\",\"fileName\":\"report.pdf\","
                + "\"fileType\":\"application/pdf\"}");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 0 is the first request queued. Its id 0 is the only valid download id, as the
        // checks below show.
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://localhost/files/report.pdf", shadowOf(request).getUri().toString());
        // The destination is the app's external Downloads directory plus the fileName from the
        // JSON; both sides are compared as URI paths.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf").toURI().getPath(),
                shadowOf(request).getDestination().getPath());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
        assertTrue(attachment.isValidDownloadId(0));
        // Id 1 was never handed out, so it is rejected.
        assertFalse(attachment.isValidDownloadId(1));
        // Bad JSON queues nothing.
        attachment.downloadFile1("{}");
        // The count is still one after the bad JSON.
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Not finished yet: nothing to open.
        attachment.queryDownloadStatus(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** ICourse.destroy, as the web process calls it over WebService's binder, drops the shared download state. */
    @Test
    public void courseDestroyDropsTheDownloadState() throws Exception {
        DownloadBean.getInstance(app).setDownloadActivityShown(true);
        // asInterface on an in-process binder returns the local stub, so destroy runs on the same
        // objects the test reads.
        IWebInterface.Stub.asInterface(service.get().onBind(null)).getICourse().destroy();
        assertFalse(DownloadBean.getInstance(app).isDownloadActivityShown());
    }
}
