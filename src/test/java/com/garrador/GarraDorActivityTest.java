/*
 * Drives GarraDorActivity and the settings parsing in ToolUtils with Robolectric's camera shadow,
 * which is given only a back-facing camera. check launches the screen with a settings Bundle under
 * EXTRA_COMPREHENSIVE_SET and polls the main looper until the screen finishes with a canceled
 * result; the fail reason is then read from ValueUtils. setAnctionNom fills static settings in
 * ValueUtils, which the second test reads back directly.
 */
package com.garrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.garrador.data.ValueUtils;
import com.garrador.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The liveness screen without a front camera; the settings from a Bundle. */
@RunWith(RobolectricTestRunner.class)
public class GarraDorActivityTest {

    /**
     * Registers a camera with the given id and facing in the shadow, which the activity and the
     * ToolUtils camera checks then see.
     */
    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static GarraDorActivity check(Bundle settings) throws InterruptedException {
        GarraDorActivity screen = Robolectric.buildActivity(GarraDorActivity.class,
                new Intent().putExtra(GarraDorActivity.EXTRA_COMPREHENSIVE_SET, settings)).setup().get();
        // Polls up to 2000 times at 10 ms, about 20 seconds, running queued main-thread work each
        // round, because finishing happens after setup returns.
        for (int i = 0; i < 2000 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void withoutAFrontCameraTheCheckCannotStart() throws Exception {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        check(new Bundle());
        assertEquals("-1014", new ValueUtils().getReasonForFail());
    }

    @Test
    public void missingSettingsTakeTheirDefaultsAndOnlyOneToFiveActionsAreTaken() {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // With an empty Bundle every setting falls back to its default, and the count argument 2
        // becomes the selected action count.
        ToolUtils.getInstance().setAnctionNom(new Bundle(), 2);
        assertEquals("2", ValueUtils.getSelectActionsNum());
        assertEquals("3", ValueUtils.getAnctionNumber());
        assertEquals("01279", ValueUtils.getActions());
        assertEquals(8, ValueUtils.getSingleActionDectTime());
        assertTrue(ValueUtils.isOpenSound() && ValueUtils.isRandomable() && !ValueUtils.isWaterable());

        Bundle other = new Bundle();
        other.putString("actions", "1");
        // With a count of 6, outside one to five, the given actions are not taken and the list
        // stays 01279.
        ToolUtils.getInstance().setAnctionNom(other, 6);
        assertEquals("01279", ValueUtils.getActions());
        assertTrue(ToolUtils.hasBackFacingCamera());
        assertFalse(ToolUtils.hasFrontFacingCamera());
    }
}
