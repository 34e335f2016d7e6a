/*
 * Exercises AppUtils against Robolectric's package manager and activity shadows. It covers the app
 * label and installed-package lookups, then installApk, which starts an install intent whose data
 * URI comes from the app's FileProvider. The first test shows that a missing APK starts nothing
 * while an existing one does. The second shows that when install permission is not yet granted,
 * the pending install survives an activity recreation: the fragment tagged InstallFragment, found
 * again in the new activity, finishes the install when it gets the permission result.
 */
package com.drarezo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void appFactsAndTheInstallIntentGoThroughTheAppsFileProvider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Connect", AppUtils.getAppName(app));
        assertTrue(AppUtils.isPkgInstalled(app, app.getPackageName()));
        assertFalse(AppUtils.isPkgInstalled(app, "com.example.absent"));
        // An empty package name is reported as not installed rather than throwing.
        assertFalse(AppUtils.isPkgInstalled(app, ""));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With install permission already granted, installApk can go straight to the install
        // intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The path names a file that was never created, so no activity may be started.
        AppUtils.installApk(activity, new File(app.getCacheDir(), "absent.apk").getPath(), "m", "ok", "no", false);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The file holds a single byte; only its existence and the URI it is given are checked.
        File apk = new File(app.getExternalCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        AppUtils.installApk(activity, apk.getPath(), "m", "ok", "no", false);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The started intent carries a content URI from the FileProvider rather than a raw file
        // path.
        assertEquals("com.branoro.ccs.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void theInstallStillHasItsFileWhenTheActivityIsRecreatedMeanwhile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getExternalCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Without install permission, installApk has to ask for it and wait, leaving the rest to
        // the fragment.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        AppUtils.installApk(controller.get(), apk.getPath(), "m", "ok", "no", false);
        // Running the main looper lets the fragment transaction commit before the activity is torn
        // down.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation discards the activity that called installApk, so the restored fragment must
        // still know the APK path.
        controller.recreate();
        // Permission is granted before the result is delivered, as if the user had allowed it in
        // settings.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("InstallFragment");
        // The fragment is taken from the new activity and handed the result of its unknown-sources
        // request directly.
        fragment.onActivityResult(AppUtils.InstallFragment.REQUEST_GET_UNKNOWN_APP_SOURCES, Activity.RESULT_OK, null);
        assertEquals("com.branoro.ccs.fileProvider", shadowOf(controller.get()).getNextStartedActivity().getData().getAuthority());
    }
}
