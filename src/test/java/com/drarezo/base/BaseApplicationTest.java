/*
 * Registers McAppCallbacks on the app and runs one AppCompatActivity through setup, stop, a
 * 61-second clock jump and restart. It checks the order of the callbacks, AppManager's current
 * activity and stack, and isAppBackground at each step.
 */
package com.drarezo.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.branoro.ConnectApplication;
import com.drarezo.lifecycle.McAppCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app lock (LockBean) rests on these callbacks: a return to the foreground reports how long
 * the app was away, the launch itself is no return.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void foregroundReportsTimeInBackground() {
        ConnectApplication app = (ConnectApplication) RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        app.registerMcAppCallbacks(new McAppCallbacks() {
            @Override
            public void onAppStartup() {
                calls.add("startup");
            }

            @Override
            public void onAppForeground(long duration) {
                // Records only whether the reported time is at least 61 000 ms, the clock advance
                // below, so the exact duration need not match.
                calls.add("foreground " + (duration >= 61_000));
            }

            @Override
            public void onAppBackground(long duration) {
                calls.add("background");
            }
        });

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Activity activity = controller.get();
        // Right after setup, AppManager reports the new activity as current and the app counts as
        // foreground.
        assertSame(activity, AppManager.getCurrentActivity());
        assertFalse(app.isAppBackground());

        // Stopping the only activity sends the app to the background.
        controller.pause().stop();
        assertTrue(app.isAppBackground());
        // Advances the shadow clock by 61 s, so the foreground duration passes the 61 000 ms
        // check.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        controller.start().resume();

        // The launch yields startup rather than foreground; only the restart after the stop counts
        // as a return.
        assertEquals("[startup, background, foreground true]", calls.toString());
        controller.pause().stop().destroy();
        // Destroying the activity must take it off AppManager's stack.
        assertFalse(AppManager.getActivityStack().contains(activity));
    }
}
