/*
 * Posts download progress events on the default EventBus while a host activity is current. The
 * test checks that the dialog opens and shows the latest percentage, and that it closes when
 * progress reaches its total.
 */
package com.branoro;

import android.widget.TextView;

import com.branoro.ccs.R;
import com.branoro.map.sdk.event.MdEvent;
import com.drarezo.base.BaseActivityTest;
import com.drarezo.widget.dialog.McTipsDialogDelegate;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The update download (MamSdk's task) reports its progress on EventBus; the application shows it
 * on the current screen and closes the dialog when the download is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectApplicationTest {

    @Test
    public void updateProgressShownOnCurrentScreenUntilComplete() {
        // setup() runs the activity to resumed, making it the current screen.
        BaseActivityTest.HostActivity screen = Robolectric.buildActivity(BaseActivityTest.HostActivity.class).setup().get();

        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(10, 100, "a.apk", null));
        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(50, 100, "a.apk", null));
        assertTrue(screen.isShowing());
        TextView tip = ((McTipsDialogDelegate) screen.getDialogDelegate()).getDialog().findViewById(R.id.dialog_tip);
        // After two events the tip shows the later value, 50.
        assertEquals(screen.getString(R.string.mc_update_downloading, 50), tip.getText().toString());

        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(100, 100, "a.apk", null));
        // Progress equal to the total closes the dialog.
        assertFalse(screen.isShowing());
    }
}
