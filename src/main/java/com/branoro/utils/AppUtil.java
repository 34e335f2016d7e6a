package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.drarezo.util.ProcessUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * App-wide helpers: the app's background pool, its process name, camera permission and its
 * system settings screen.
 */
public final class AppUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Scheduler SCHEDULER = Schedulers.from(POOL);

    private AppUtil() {
    }

    /** Scheduler on the app's own background thread pool. */
    public static Scheduler appPool() {
        return SCHEDULER;
    }

    /** Name of the process this code runs in. */
    public static String getProcessName() {
        return ProcessUtils.getProcessName(android.os.Process.myPid());
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system's details screen of this app (permissions, notifications ...). */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
