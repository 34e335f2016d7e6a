/*
 * Boots MainApplication as the test Application and checks what onCreate leaves behind. That
 * includes static accessors for the instance, an AudioManager and a Resources object, and a
 * name-based resource id lookup in FileUtils. It also includes a CrashHandler, installed as the
 * default uncaught-exception handler, that writes crash.log in the files dir.
 */
package com.garrador.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branoro.ccs.R;
import com.garrador.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The liveness helpers' Application, started by the host as an app's Application is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {

    @Test
    public void onCreateSetsUpStaticsResourcesAndCrashLog() throws Exception {
        MainApplication app = MainApplication.getMainApplication();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(MainApplication.getAudioManager());
        assertEquals(app.getString(R.string.app_name), MainApplication.getResourcesNew().getString(R.string.app_name));
        // The lookup by type and name must give the same id as the generated R constant.
        assertEquals(R.string.app_name, FileUtils.getResIdByTypeAndName("string", "app_name"));

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        // The global handler is cleared before the captured one is called directly, so no
        // process-wide handler stays set after the test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The log is read as UTF-8 and must name the exception class and its message.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom"));
    }
}
