/*
 * Drives the course plugin's download and playback actions through PluginPage.exec, as a web page
 * would. A CourseServer behind a MockWebServer serves the course bytes. courseDownLoad starts
 * DownloadActivity, which writes the file where DownloadBean.getTarget points for its file ID and
 * name. coursePlayerOnline then plays that local file instead of the URL, while a leftover .part
 * file under another ID is not taken as a copy.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoro.course.bean.DownloadBean;
import com.branoro.course.server.CourseServer;
import com.branoro.course.ui.DownloadActivity;
import com.branoro.course.ui.VideoPlayActivity;
import com.drarezo.http.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MideaCoursePluginTest {

    @Test
    public void downloadsACourseFileOnceAtATimeAndPlaysTheLocalCopy() throws Exception {
        CourseServer courses = new CourseServer();
        courses.putFile("/course/1.mp4", "movie".getBytes());
        MockWebServer web = new MockWebServer();
        // Paths the course server does not know give a null file, which is passed on as null;
        // known files go back as text.
        web.setDispatcher(new StandIn(r -> {
            byte[] file = courses.handle(r.getPath());
            return file == null ? null : new String(file);
        }));
        PluginPage page = new PluginPage();
        // The real mock URL goes into the info object, which is then quoted because the plugin
        // takes it as a JSON string inside the args array.
        String info = "{\"fileID\":\"f1\",\"url\":\"" + web.url("/course/1.mp4") + "\",\"filename\":\"1.mp4\"}";
        page.exec("MideaCoursePlugin", "courseDownLoad", "[" + JSONObject.quote(info) + "]");
        Intent intent = page.started();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        // While the download screen is open, no other one starts.
        page.exec("MideaCoursePlugin", "courseDownLoad", "[" + JSONObject.quote(info) + "]");
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        ActivityController<DownloadActivity> download = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        File file = DownloadBean.getInstance(page.activity).getTarget("f1", "1.mp4");
        // Polls up to 2000 times at 10 ms, about 20 seconds, for the downloaded file to appear
        // before reading it.
        for (int i = 0; i < 2000 && !file.exists(); i++) {
            Thread.sleep(10);
        }
        assertEquals("movie", new String(java.nio.file.Files.readAllBytes(file.toPath())));
        download.destroy();
        assertFalse(DownloadBean.getInstance(page.activity).isDownloadActivityShown());

        // This URL differs from the one the file was downloaded from, yet the local path is
        // played, so the copy is matched by fileID.
        page.exec("MideaCoursePlugin", "coursePlayerOnline", "[{\"fileID\":\"f1\",\"url\":\"https://api.example/course/1.mp4\",\"type\":\"Video/MP4\"}]");
        Intent play = page.started();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), play.getStringExtra(VideoPlayActivity.EXTRA_URL));
        // A part file left by a download that the app's end cut off is no local copy.
        File part = DownloadBean.getInstance(page.activity).getTarget("f2", "2.mp3.part");
        // mkdirs returns false if the directory already exists, so this assertion holds only while
        // the f2 target's directory is new.
        assertTrue(part.getParentFile().mkdirs() && part.createNewFile());
        page.exec("MideaCoursePlugin", "coursePlayerOnline", "[{\"fileID\":\"f2\",\"url\":\"https://api.example/course/2.mp3\",\"type\":\"audio/mp3\"}]");
        assertEquals("https://api.example/course/2.mp3", page.started().getStringExtra(VideoPlayActivity.EXTRA_URL));
    }
}
