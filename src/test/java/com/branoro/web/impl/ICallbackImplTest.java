/*
 * Checks that ICallbackImpl.kickedEvent reposts an AidlKickedEvent on the default EventBus only
 * when the event carries another process's id. A subscriber counts the deliveries.
 */
package com.branoro.web.impl;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Process;

import com.branoro.events.AidlKickedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICallbackImplTest {

    /**
     * Counts each AidlKickedEvent the default bus delivers; the subscriber method is public so
     * EventBus can find it.
     */
    public static class Kicked {
        int count;

        @Subscribe
        public void onEvent(AidlKickedEvent event) {
            count++;
        }
    }

    @Test
    public void eventsOfAnotherProcessAreRepostedOwnOnesAreNot() throws Exception {
        Kicked kicked = new Kicked();
        EventBus.getDefault().register(kicked);
        try {
            ICallbackImpl callback = new ICallbackImpl();
            // An event built in this process does not reach the bus.
            callback.kickedEvent(new AidlKickedEvent());
            assertEquals(0, kicked.count);

            // The event as it arrives over the binder from another process.
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(Process.myPid() + 1);
            // Rewinds the parcel so createFromParcel reads the int just written, a pid one above
            // this process's own.
            parcel.setDataPosition(0);
            callback.kickedEvent(AidlKickedEvent.CREATOR.createFromParcel(parcel));
            parcel.recycle();
            assertEquals(1, kicked.count);
        } finally {
            // Unregistered in finally so the default bus keeps no subscriber from this test for
            // later tests.
            EventBus.getDefault().unregister(kicked);
        }
    }
}
