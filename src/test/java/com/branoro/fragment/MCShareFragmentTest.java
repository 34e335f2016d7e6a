/*
 * Robolectric tests for the share sheet and for sharing a base64 image, each checking the outgoing
 * ACTION_SEND intent. The sheet tests show MCShareFragment on the activity built in setUp and tap
 * a target inside its dialog. The image test calls MCShareDownloadBean directly. The share
 * finishes on worker threads and posts back to the main looper, so every test polls with
 * awaitStarted instead of reading the started activity right away.
 */
package com.branoro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.branoro.ccs.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MCShareFragmentTest {

    /**
     * A fresh, fully resumed activity for each test; its support fragment manager hosts the sheet,
     * and its shadow records the share intents.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Both storage permissions are granted on the application before the activity is built, so
        // every test starts with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() drives create, start and resume, so the fragment manager can show a dialog
        // straight away.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Idles until the activity starts the next activity (the share goes through worker threads). */
    private Intent awaitStarted(Activity host) throws InterruptedException {
        // Up to 400 rounds with a 50 ms real sleep gives roughly a 20 second ceiling. Each round
        // first drains the main looper, so callbacks that worker threads posted there get to run
        // before the shadow is asked for the next started intent.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        // On timeout null comes back, and callers dereference it directly, so a share that never
        // starts shows up as a NullPointerException rather than an assertion message.
        return null;
    }

    @Test
    public void shareSheetHandsTheWebPageToTheChosenAppAndReportsSuccess() throws Exception {
        // as MideaCommonPlugin.showShare hands it over
        Bundle args = new Bundle();
        args.putString("title", "Report");
        args.putString("url", "https://example.com/report");
        args.putString("imageUrl", "");
        List<String> results = new ArrayList<>();
        // The listener appends "ok" on success; the final assertion on "[ok]" proves it ran
        // exactly once.
        MCShareFragment sheet = new MCShareFragment().listener(() -> results.add("ok"));
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager());
        // The main looper is drained so the dialog exists before getDialog() is used below.
        shadowOf(Looper.getMainLooper()).idle();

        sheet.getDialog().findViewById(R.id.share_qq_layout).performClick();
        Intent share = awaitStarted(activity);

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("Report", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked, so any text the share puts ahead of the URL is
        // accepted.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://example.com/report"));
        assertEquals("[ok]", results.toString());
    }

    @Test
    public void webPageWithoutAnImageIsSharedWithoutAThumbnail() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", "https://example.com/report");
        // Only url is supplied: no title, no imageUrl and no listener, so the share must go
        // through without a thumbnail and without a success callback.
        MCShareFragment sheet = new MCShareFragment();
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        sheet.getDialog().findViewById(R.id.share_qq_layout).performClick();
        assertEquals("com.tencent.mobileqq", awaitStarted(activity).getPackage());
    }

    @Test
    public void base64ImageIsSavedAndSharedAsAFile() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The payload is a data URI with the image/png prefix and NO_WRAP encoding, so the base64
        // part carries no line breaks.
        MCShareDownloadBean.getInstance().shareBase64Image(activity,
                "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), SHARE_MEDIA.WEIXIN);

        Intent share = awaitStarted(activity);
        assertEquals("com.tencent.mm", share.getPackage());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed over through the app's FileProvider authority as a content URI, not
        // as a raw file path.
        assertEquals("com.branoro.ccs.fileProvider", image.getAuthority());
        // The saved file is found in the external cache directory under the URI's last path
        // segment, and its bytes must equal the decoded input exactly.
        File saved = new File(activity.getExternalCacheDir(), image.getLastPathSegment());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }
}
