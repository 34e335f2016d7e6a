/*
 * Tests the NFC plugin's status, start and stop of tag reading, and its refusal while NFC is off.
 * setUp declares the NFC feature and grants the permission before opening the page, so
 * NfcAdapter.getDefaultAdapter yields an adapter to shadow. Each test then sets the adapter's
 * enabled state and checks which activity foreground dispatch was enabled or disabled for.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcPluginTest {
    private PluginPage page;
    private ShadowNfcAdapter nfc;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC);
        page = new PluginPage();
        nfc = shadowOf(NfcAdapter.getDefaultAdapter(page.activity));
    }

    @Test
    public void tagsReachThePageWhileReadingIsOn() throws Exception {
        nfc.setEnabled(true);
        assertEquals(answer("NfcPlugin1", true, "\"NFC_OK\"", false), page.exec("NfcPlugin", "status", "[]"));
        // start is the one answer here whose last flag is true; the tag that follows arrives
        // through page.last() instead of a new call.
        assertEquals(answer("NfcPlugin2", true, "\"nfc started!\"", true), page.exec("NfcPlugin", "start", "[]"));
        assertSame(page.activity, nfc.getEnabledActivity());
        // The system hands a tag to the foreground page's activity as a new intent.
        page.controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        PluginPage.idle();
        // The tag's message is a JSON string holding an object whose type is tag, so it is
        // unwrapped through a one-element array.
        String tag = page.last();
        assertEquals("tag", new JSONObject(new org.json.JSONArray("[" + PluginPage.message(tag) + "]").getString(0)).getString("type"));
        assertEquals(answer("NfcPlugin3", true, "\"nfc stop\"", false), page.exec("NfcPlugin", "stop", "[]"));
        assertSame(page.activity, nfc.getDisabledActivity());
    }

    @Test
    public void readingCannotStartWithNfcOff() {
        nfc.setEnabled(false);
        assertEquals(answer("NfcPlugin1", false, "\"NFC_DISABLED\"", false), page.exec("NfcPlugin", "start", "[]"));
        // With NFC off, start refuses with NFC_DISABLED and never enables dispatch for any
        // activity.
        assertNull(nfc.getEnabledActivity());
    }
}
