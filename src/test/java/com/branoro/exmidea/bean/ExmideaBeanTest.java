/*
 * Registers the test as an EventBus subscriber, creates the ExmideaBean singleton, posts a
 * WTokenStartEvent and waits for the answering WTokenEvent. That event must arrive once and carry
 * a null token. Registration must come before the post, and tearDown unregisters so the default
 * bus keeps no stale subscriber.
 */
package com.branoro.exmidea.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A token request answered through the security guard, which refuses here. */
@RunWith(RobolectricTestRunner.class)
public class ExmideaBeanTest {

    /**
     * A copy-on-write list, because the event may be delivered on another thread while the wait
     * loop reads it.
     */
    private final List<WTokenEvent> tokens = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(WTokenEvent event) {
        tokens.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aTokenRequestIsAnsweredWithoutATokenWhenTheGuardRefuses() throws Exception {
        EventBus.getDefault().register(this);
        // Called for its side effect of creating the instance before the start event is posted.
        ExmideaBean.getInstance();
        EventBus.getDefault().post(new WTokenStartEvent());
        // Up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper for main-thread
        // delivery; the loop stops at the first event, so the size check only catches duplicates
        // that arrive by then.
        for (int i = 0; i < 2000 && tokens.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, tokens.size());
        assertNull(tokens.get(0).getToken());
    }
}
