/*
 * Drives PreViewerFilesActivity with a JSON array of files, checking which fragment the container
 * shows for each type, the menu titles, the hand-off of an unsupported file to the file entry
 * screen, the reader that cannot open a file, and the watermark flag fetched from the server.
 * setUp starts a MockWebServer, points MUC_API at it and logs a user in before each test; files
 * are written to the app's files directory. Fragments and loading dialogs change asynchronously,
 * so the tests poll with PdfPagerActivityTest.waitFor.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.branoro.bean.ConfigBean;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.connect.BuildConfig;
import com.branoro.filepicker.activity.FilePickerActivityTest;
import com.drarezo.viewer.TbsFileReaderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PreViewerFilesActivityTest {
    private final MockWebServer server = new MockWebServer();
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Requests built from MUC_API now reach this server; the watermark test depends on that.
        BuildConfig.MUC_API = server.url("/muc/").toString();
        FilePickerActivityTest.login("u5", "e5", "k5");
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The files argument is the raw JSON array, placed unchanged in EXTRA_FILES.
     */
    private PreViewerFilesActivity preview(String files) {
        return Robolectric.buildActivity(PreViewerFilesActivity.class,
                new Intent().putExtra(PreViewerFilesActivity.EXTRA_FILES, files)).setup().get();
    }

    /**
     * Waits until the container holds any fragment, then returns it.
     */
    private static Fragment shown(PreViewerFilesActivity activity) throws InterruptedException {
        PdfPagerActivityTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(com.exmidea.R.id.container) != null);
        return activity.getSupportFragmentManager().findFragmentById(com.exmidea.R.id.container);
    }

    @Test
    public void anImageWithoutTitleThenAReaderDocumentThenTheUnsupportedPageThatHandsTheFileOn() throws Exception {
        // A value of 0 keeps the watermark off here; the last test sets an empty value instead and
        // sees a request to the server.
        ConfigBean.getInstance().config(CustomApsect.FILE_WATER_MARK, 0);
        String png = FilePickerActivityTest.write(new File(dir, "photo.png"), 8).getPath();
        String docx = FilePickerActivityTest.write(new File(dir, "minutes.docx"), 8).getPath();
        String blob = FilePickerActivityTest.write(new File(dir, "data.xyz"), 8).getPath();
        PreViewerFilesActivity activity = preview("[{\"type\":\"png\",\"path\":\"" + png + "\"},"
                + "{\"type\":\"docx\",\"title\":\"Minutes of the board\",\"path\":\"" + docx + "\"},"
                + "{\"type\":\"xyz\",\"title\":\"Data\",\"path\":\"" + blob + "\"}]");
        // The first entry, a png without a title, is shown in a PicViewerFragment.
        assertTrue(shown(activity) instanceof PicViewerFragment);
        // Menu item 1 is the docx entry; the test expects "Minutes of the board" cut to "Minutes
        // ".
        assertEquals("Minutes ", activity.getToolbar().getMenu().getItem(1).getTitle().toString());

        shadowOf(activity).clickMenuItem(1);
        // Opening the docx puts a TbsFileReaderFragment in the container; the second wait is for
        // the loading state to end.
        PdfPagerActivityTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(com.exmidea.R.id.container) instanceof TbsFileReaderFragment);
        PdfPagerActivityTest.waitFor(() -> !activity.isShowing());

        // data.xyz has a type with no viewer, so the container gets an UnsupportedFileFragment.
        shadowOf(activity).clickMenuItem(2);
        PdfPagerActivityTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(com.exmidea.R.id.container) instanceof UnsupportedFileFragment);
        Fragment unsupported = shown(activity);
        // The hand-on button is enabled asynchronously, so the click waits for it.
        PdfPagerActivityTest.waitFor(() -> unsupported.getView().findViewById(com.branoro.connect.R.id.button).isEnabled());
        unsupported.getView().findViewById(com.branoro.connect.R.id.button).performClick();
        // The hand-off is an intent with the FileEntryActivity action carrying the file's path and
        // its title as "name".
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.branoro.ccs.FileEntryActivity", entry.getAction());
        assertEquals(blob, entry.getStringExtra("path"));
        assertEquals("Data", entry.getStringExtra("name"));
    }

    @Test
    public void aFileTheReaderCannotOpenKeepsTheUnsupportedTip() throws Exception {
        ConfigBean.getInstance().config(CustomApsect.FILE_WATER_MARK, 0);
        String docx = FilePickerActivityTest.write(new File(dir, "minutes.docx"), 8).getPath();
        // This file is not in the list; it is opened directly in the reader with type xyz.
        File odd = FilePickerActivityTest.write(new File(dir, "scan.xyz"), 8);
        PreViewerFilesActivity activity = preview("[{\"type\":\"docx\",\"title\":\"Minutes\",\"path\":\"" + docx + "\"}]");
        PdfPagerActivityTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(com.exmidea.R.id.container) instanceof TbsFileReaderFragment);
        PdfPagerActivityTest.waitFor(() -> !activity.isShowing());
        ((TbsFileReaderFragment) shown(activity)).open(odd, null, "xyz");
        FilePickerActivityTest.idle();
        // After the xyz file, isShowing is true again, unlike after the docx loaded above.
        assertTrue(activity.isShowing());
    }

    @Test
    public void theServerSwitchesTheDocumentWatermarkOn() throws Exception {
        // An empty value makes the activity ask the server for the watermark setting.
        ConfigBean.getInstance().config(CustomApsect.FILE_WATER_MARK, "");
        // The one queued reply, whose value map holds a single key set to true.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"value\":{\"b655b1b9\":true}}}"));
        String png = FilePickerActivityTest.write(new File(dir, "photo.png"), 8).getPath();
        PreViewerFilesActivity activity = preview("[{\"type\":\"png\",\"title\":\"Photo\",\"path\":\"" + png + "\"}]");
        FrameLayout container = activity.findViewById(com.exmidea.R.id.container);
        // The watermark shows as a foreground drawable on the container.
        PdfPagerActivityTest.waitFor(() -> container.getForeground() != null);
        // takeRequest proves that a request actually reached the server.
        assertNotNull(server.takeRequest().getPath());
        // The server's true is stored in the config as 1.
        assertEquals(1, ConfigBean.getInstance().getInt(CustomApsect.FILE_WATER_MARK));
    }
}
