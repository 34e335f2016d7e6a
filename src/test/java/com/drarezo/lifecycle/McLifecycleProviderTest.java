/*
 * Checks under Robolectric that the lifecycle content provider keeps values across separate "save"
 * calls. A boolean and an int go in through two ContentResolver.call requests, and one "restore"
 * call must hand back both, so each save merges into the stored keys instead of replacing them.
 */
package com.drarezo.lifecycle;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cross-process flags of ProcessMemoryCache (app lock pending, launch-for-result) are kept by
 * the manifest's provider: "save" merges keys, "restore" hands them all back.
 */
@RunWith(RobolectricTestRunner.class)
public class McLifecycleProviderTest {

    @Test
    public void savedKeysAreRestoredTogether() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // The authority is the package name plus ".McLifecycleProvider", and the call reaches
        // whichever provider is registered under it.
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".McLifecycleProvider");

        Bundle lock = new Bundle();
        lock.putBoolean("lock", true);
        resolver.call(uri, "save", null, lock);
        Bundle count = new Bundle();
        count.putInt("count", 3);
        // This second save uses a different key. If it replaced the first bundle, the "lock"
        // assertion below would fail.
        resolver.call(uri, "save", null, count);

        // Restore takes no arguments and returns every key saved so far in one Bundle.
        Bundle restored = resolver.call(uri, "restore", null, null);
        assertTrue(restored.getBoolean("lock"));
        assertEquals(3, restored.getInt("count"));
    }
}
