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
import android.widget.TextView;

import com.branoro.ccs.R;
import com.garrador.data.ValueUtils;
import com.garrador.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** C3, C7: the liveness screen with a page's settings; the settings from a Bundle. */
@RunWith(RobolectricTestRunner.class)
public class GarraDorActivityTest {

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static GarraDorActivity check(Bundle settings) throws InterruptedException {
        GarraDorActivity screen = Robolectric.buildActivity(GarraDorActivity.class,
                new Intent().putExtra(GarraDorActivity.EXTRA_COMPREHENSIVE_SET, settings)).setup().get();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void theScreenTakesThePagesSettingsAndEndsInTheEnginesRefusal() throws Exception {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Bundle settings = new Bundle();
        settings.putBoolean("isRandomable", false);
        settings.putString("actions", "09");
        settings.putString("selectActionsNum", "1");
        settings.putString("singleActionDectTime", "5");
        settings.putBoolean("openSound", false);
        GarraDorActivity screen = check(settings);

        assertEquals("09", ValueUtils.getActions());
        assertEquals("1", ValueUtils.getSelectActionsNum());
        assertEquals(5, ValueUtils.getSingleActionDectTime());
        assertFalse(ValueUtils.isOpenSound());
        assertFalse(ValueUtils.isRandomable());
        assertEquals("The liveness check can't start (-1013)",
                ((TextView) screen.findViewById(R.id.garrador_tip)).getText().toString());
        assertEquals("-1013", new ValueUtils().getReasonForFail());
        assertFalse(new ValueUtils().isCheckSuccess());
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
        ToolUtils.getInstance().setAnctionNom(new Bundle(), 2);
        assertEquals("2", ValueUtils.getSelectActionsNum());
        assertEquals("3", ValueUtils.getAnctionNumber());
        assertEquals("01279", ValueUtils.getActions());
        assertEquals(8, ValueUtils.getSingleActionDectTime());
        assertTrue(ValueUtils.isOpenSound() && ValueUtils.isRandomable() && !ValueUtils.isWaterable());

        Bundle other = new Bundle();
        other.putString("actions", "1");
        ToolUtils.getInstance().setAnctionNom(other, 6);
        assertEquals("01279", ValueUtils.getActions());
        assertTrue(ToolUtils.hasBackFacingCamera());
        assertFalse(ToolUtils.hasFrontFacingCamera());
    }
}
