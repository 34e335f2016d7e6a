/*
 * Drives MCFileTransferPlugin through PluginPage, whose exec returns the JavaScript answer sent to
 * the page. Two mock servers are used: muc for sign-in, and uploads, whose dispatcher passes each
 * request body to UploadServer. UploadServer keeps the uploaded files by id for the tests to read
 * back. The tests cover choosing a file, uploading with progress and query state, picking more
 * files, cancelling a hanging upload and refusing a missing file.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.web.upload.server.UploadServer;
import com.drarezo.http.StandIn;
import com.drarezo.muc.api.MucSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class MCFileTransferPluginTest {
    private final MockWebServer muc = new MockWebServer(), uploads = new MockWebServer();
    private final UploadServer files = new UploadServer();
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        // The dispatcher is set before start, and the server's answer, such as {"id":1}, becomes
        // the "callback" value the page receives.
        uploads.setDispatcher(new StandIn(r -> files.handle(r.getHeader("Content-Type"), r.getBody().readByteArray())));
        muc.start();
        uploads.start();
        // Signs in as u3 before the page exists, so uploads carry MucSdk.accessToken as their
        // accessToken header.
        PluginPage.signIn(muc, "u3");
        // Storage permissions are granted up front for the file reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = new PluginPage();
    }

    @After
    public void tearDown() throws Exception {
        muc.shutdown();
        uploads.shutdown();
    }

    private File file(String name, String text) throws Exception {
        // Test files go in the activity's cache directory.
        File file = new File(page.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    private static String options(String url, boolean choose, String... files) throws Exception {
        // Wraps the options in a one-element args array: an object with url, isChoiceLocalFile and
        // the files array.
        return "[" + new JSONObject().put("url", url).put("isChoiceLocalFile", choose).put("files", new JSONArray(Arrays.asList(files))) + "]";
    }

    @Test
    public void aChosenFileComesBackAsItsUri() {
        page.exec("MCFileTransferPlugin", "chooseFile", "[]");
        ShadowActivity.IntentForResult chooser = shadowOf(page.activity).getNextStartedActivityForResult();
        // The chooser wraps the GET_CONTENT request as its EXTRA_INTENT.
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        PluginPage.idle();
        assertEquals(answer("MCFileTransferPlugin1", true, "\"content:\\/\\/docs\\/1\"", false), page.last());
    }

    @Test
    public void filesAreUploadedWithProgressAndTheServersAnswer() throws Exception {
        String a = file("a.txt", "first").getPath(), b = file("b.txt", "second").getPath();
        String url = uploads.url("/upload").toString();
        page.exec("MCFileTransferPlugin", "upload", options(url, false, a));
        // A successful upload is answered with keepCallback true, so progress and later results
        // can reach the same callback.
        assertEquals(answer("MCFileTransferPlugin1", true, new JSONObject().put("file", a).put("callback", "{\"id\":1}").toString(), true),
                page.await("callback"));
        // Waits up to 20 seconds for the multipart request to arrive.
        RecordedRequest sent = uploads.takeRequest(20, TimeUnit.SECONDS);
        assertEquals(MucSdk.accessToken(), sent.getHeader("accessToken"));
        assertEquals("first", new String(files.file(1)));
        JSONObject state = new JSONArray(PluginPage.message(page.exec("MCFileTransferPlugin", "query", "[]"))).getJSONObject(0);
        // The first state in the query names the file, 100% progress and "finish".
        assertEquals("100%|" + a + "|finish", state.getString("process") + "|" + state.getString("file") + "|" + state.getString("state"));

        // Picking: the picker's files go up too; earlier uploads are not sent again.
        page.exec("MCFileTransferPlugin", "upload", options(url, true));
        // An upload with isChoiceLocalFile true and no files opens FilePickerActivity for result.
        ShadowActivity.IntentForResult picker = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(page.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(FilePickerActivity.DATA, new ArrayList<>(Arrays.asList(b))));
        page.await("{\\\"id\\\":2}");
        assertEquals("second", new String(files.file(2)));
        // Two requests in all: b went up as id 2 and a was not sent again.
        assertEquals(2, uploads.getRequestCount());
    }

    @Test
    public void aRunningUploadCanBeCancelled() throws Exception {
        uploads.setDispatcher(new QueueDispatcher());
        // The request never gets an answer, so the upload is still running when cancel arrives.
        uploads.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        String a = file("a.txt", "first").getPath();
        page.exec("MCFileTransferPlugin", "upload", options(uploads.url("/upload").toString(), false, a));
        // Cancel is sent only after the request reaches the server.
        uploads.takeRequest(20, TimeUnit.SECONDS);
        // Cancel is the page's second call on the plugin, so its answer uses callback number 2 and
        // "OK".
        assertEquals(answer("MCFileTransferPlugin2", true, "\"OK\"", false),
                page.exec("MCFileTransferPlugin", "cancel", "[{\"files\":[\"" + a + "\"]}]"));
        String state = "";
        // Polls query up to 2000 times at 10 ms, about 20 seconds, until a state reads canceled.
        for (int i = 0; i < 2000 && !state.contains("canceled"); i++) {
            Thread.sleep(10);
            state = page.exec("MCFileTransferPlugin", "query", "[]");
        }
        assertTrue(state, state.contains("\"state\":\"canceled\""));
    }

    @Test
    public void aMissingFileIsReportedAndNotSent() throws Exception {
        String missing = new File(page.activity.getCacheDir(), "none.txt").getPath();
        // A missing file is refused at once with an error that names the file, and the callback is
        // kept.
        assertEquals(answer("MCFileTransferPlugin1", false, new JSONObject().put("file", missing).put("error", "文件不存在!").toString(), true),
                page.exec("MCFileTransferPlugin", "upload", options(uploads.url("/upload").toString(), false, missing)));
        assertEquals(0, uploads.getRequestCount());
    }
}
