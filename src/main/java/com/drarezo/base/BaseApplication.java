/*
 * Counts the activities that are started but not yet stopped and keeps the time of the last
 * foreground or background switch; the outer class and the inner tracker share these fields. The
 * tracker is registered in onCreate and runs before any listener sees an event. The first created
 * activity fires startup once. A count going from 0 to 1 fires foreground with the time spent in
 * the background, and a count going from 1 to 0 fires background with the time spent in the
 * foreground.
 */
package com.drarezo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.lifecycle.McAppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base Application: keeps {@link AppManager}'s activity stack and tells the registered
 * {@link McAppCallbacks} when the app starts up, when it goes to the background (no started
 * activity left) and when it returns to the foreground.
 */
public class BaseApplication extends Application implements McAppContext {

    /**
     * Copy-on-write lets a callback register or unregister itself while a notify loop is
     * iterating, without a ConcurrentModificationException; the contains check in
     * registerMcAppCallbacks keeps out duplicates.
     */
    private final List<McAppCallbacks> mcAppCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Zero before any activity starts, so isAppBackground reports true until the first
     * onActivityStarted.
     */
    private int startedActivities;
    private boolean startedUp;
    /**
     * Stays false until the first start, so the launch does not fire onAppForeground.
     */
    private boolean everStarted;
    /** When the app last changed between foreground and background (elapsed-realtime millis). */
    private long stateSince = SystemClock.elapsedRealtime();

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to be registered here, before any activity is created, or the started count would
        // miss activities that already exist.
        registerActivityLifecycleCallbacks(new AppStateTracker());
    }

    public void registerMcAppCallbacks(McAppCallbacks callbacks) {
        if (!mcAppCallbacks.contains(callbacks)) {
            mcAppCallbacks.add(callbacks);
        }
    }

    public void unregisterMcAppCallbacks(McAppCallbacks callbacks) {
        mcAppCallbacks.remove(callbacks);
    }

    @Override
    public boolean isAppBackground() {
        return startedActivities == 0;
    }

    private class AppStateTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppManager.addActivity(activity);
            if (!startedUp) {
                startedUp = true;
                for (McAppCallbacks callbacks : mcAppCallbacks) {
                    callbacks.onAppStartup();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment tests the old value. When A opens B, B starts (1 to 2) before A stops
            // (2 to 1), so no background and foreground pair fires in between.
            if (startedActivities++ == 0) {
                long now = SystemClock.elapsedRealtime();
                // Time since the last stop: stopped at 10000 and started at 25000 gives 15000 ms.
                long background = now - stateSince;
                stateSince = now;
                // The first start is the launch, not a return to the foreground.
                if (everStarted) {
                    for (McAppCallbacks callbacks : mcAppCallbacks) {
                        callbacks.onAppForeground(background);
                    }
                }
                everStarted = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going below zero if a stop arrives without a matching
            // start.
            if (startedActivities > 0 && --startedActivities == 0) {
                long now = SystemClock.elapsedRealtime();
                // On the first background this is measured from the launch start, because that
                // start set stateSince.
                long foreground = now - stateSince;
                stateSince = now;
                for (McAppCallbacks callbacks : mcAppCallbacks) {
                    callbacks.onAppBackground(foreground);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppManager.removeActivity(activity);
        }
    }
}
