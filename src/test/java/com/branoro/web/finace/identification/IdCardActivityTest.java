package com.branoro.web.finace.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.branoro.common.sdk.util.URL;

import dalravex.cardrec.CaptureActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/** C1: reading an ID card opens the capture screen, which refuses for the unauthorised engine. */
@RunWith(RobolectricTestRunner.class)
public class IdCardActivityTest {

    @Test
    public void theCaptureScreenRefusesForTheUnauthorisedEngineAndTheReadingEndsWithoutAResult() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        IdCardActivity reading = Robolectric.buildActivity(IdCardActivity.class,
                new Intent().putExtra(IdCardActivity.EXTRA_RETURN_TYPE, 1)).setup().get();
        Intent capture = shadowOf(reading).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();

        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("识别核心初始化失败，请检查授权并重试", shadowOf(refusal).getMessage());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(reading.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reading).getResultCode());
        assertFalse(new File(URL.CACHE_PATH, "EXIDCardResult").exists());
    }
}
