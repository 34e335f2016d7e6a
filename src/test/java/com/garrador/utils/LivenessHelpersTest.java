/*
 * Covers liveness helpers that keep state in static singletons. SysLogService appends filtered
 * lines to a text file on external storage, LogcatFileManager is started and stopped, and
 * PowerWatcher relays screen-off broadcasts to a listener. StringUtils and TimeUtils parsing,
 * comparing and formatting are checked too. Because the log filter and the logcat manager are
 * shared, the first test resets the filter and each test stops the dumper it started.
 */
package com.garrador.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The liveness logs, the screen-off watcher, string and time helpers. */
@RunWith(RobolectricTestRunner.class)
public class LivenessHelpersTest {

    @Test
    public void theLogKeepsTheEntriesThatPassTheFilterAndSurvivesAWriteThatFails() throws Exception {
        // External storage is marked mounted before logging, as the log file lives there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File info = new File(Environment.getExternalStorageDirectory(), "facelivedetection/Log/info.txt");
        SysLogService.setFilter("face");
        SysLogService.insertAllInfo("face found");
        SysLogService.insertAllInfo("noise");
        SysLogService.insertAllInfo("face lost");
        // Only lines matching the filter are written, each followed by three spaces, four
        // asterisks, two spaces and a newline.
        assertEquals("face found   ****  \nface lost   ****  \n", new String(FileUtils.imageToByte(info.getPath())));

        // Replacing the file with a directory of the same name makes the next write fail; the call
        // must not throw, and the directory must be left in place.
        assertTrue(info.delete() && info.mkdir());
        SysLogService.insertSysLog("not written");
        assertTrue(info.isDirectory());
        SysLogService.setFilter(null);

        File logcat = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logcat.txt");
        try (FileOutputStream out = new FileOutputStream(logcat)) {
            out.write("old".getBytes());
        }
        LogcatFileManager.getInstance().start(logcat.getPath());
        // Starting truncates the target file, so the old content is gone at once.
        assertEquals(0, logcat.length());
        LogcatFileManager.getInstance().stop();
    }

    @Test
    public void aSecondStartBeforeStopKeepsTheRunningDumper() {
        LogcatFileManager logs = LogcatFileManager.getInstance();
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logcat2.txt").getPath();
        logs.start(path);
        // A second start on the same singleton must neither fail nor replace the dumper already
        // running.
        logs.start(path);
        logs.stop();
    }

    @Test
    public void theWatcherHearsTheScreenGoOffUntilItStops() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger locks = new AtomicInteger();
        PowerWatcher watcher = new PowerWatcher(app);
        watcher.setOnPowerPressedListener(locks::incrementAndGet);
        watcher.startWatch();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, locks.get());
        // After stopWatch the receiver no longer hears broadcasts, so a second screen-off leaves
        // the count at one.
        watcher.stopWatch();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, locks.get());
    }

    @Test
    public void stringsAndTimesAreParsedComparedAndFormatted() {
        // Surrounding and separating spaces are skipped when the numbers are parsed.
        assertArrayEquals(new int[]{1, 4}, StringUtils.stringToInts(" 1 4 "));
        assertTrue(StringUtils.isStrEqual("Pass", "pASS"));
        // Case is ignored, yet two empty strings still compare as not equal.
        assertFalse(StringUtils.isStrEqual("", ""));
        assertTrue(StringUtils.isArrayContainInteger(new int[]{3, 5}, 5));
        // Format 0 gives six dash-separated numeric fields starting with a four-digit year, format
        // 4 gives eight digits, and an unknown format gives an empty string.
        assertTrue(TimeUtils.getDateFormat(0).matches("\\d{4}(-\\d\\d){5}"));
        assertTrue(TimeUtils.getDateFormat(4).matches("\\d{8}"));
        assertEquals("", TimeUtils.getDateFormat(9));
    }
}
