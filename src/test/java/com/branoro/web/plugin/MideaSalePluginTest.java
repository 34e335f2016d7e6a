/*
 * Covers the sale plugin's Base64 file reading, feedback screen, SN code decoding and Wi-Fi setup
 * after an SN lookup. setUp opens a fresh PluginPage per test, and replies are compared whole with
 * PluginPage.answer. Callback IDs count the exec calls on the page from 1, which is why later
 * calls in one test expect MideaSalePlugin3 and MideaSalePlugin4.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branoro.ccs.R;
import com.branoro.web.sncode.SnCodeBean;
import com.branoro.web.sncode.server.SnServer;
import com.drarezo.http.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MideaSalePluginTest {
    private PluginPage page;

    @Before
    public void setUp() {
        page = new PluginPage();
    }

    @Test
    public void readsFilesAsBase64() throws Exception {
        File file = new File(page.activity.getCacheDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hi".getBytes());
        }
        // One path gives a one-element base64 array, and "hi" encodes to aGk=.
        assertEquals(answer("MideaSalePlugin1", true, "{\"base64\":[\"aGk=\"]}", false),
                page.exec("MideaSalePlugin", "getBase64s", "[\"" + file + "\"]"));
    }

    @Test
    public void opensTheFeedbackScreen() throws Exception {
        page.exec("MideaSalePlugin", "showFeedback", "[]");
        // The feedback screen is started by action string, so only the action is checked.
        assertEquals("com.branoro.ccs.FeedbackActiviy", page.started().getAction());
    }

    @Test
    public void decodesApplianceCodes() throws Exception {
        // A 40-character SN is the hex of the SN XOR-ed with the appliance key.
        byte[] key = "YOUR_SN_KEY".getBytes(), sn = "0000p1k2a3b4c5d6e7f8".getBytes();
        StringBuilder hex = new StringBuilder();
        // Byte i pairs with key byte i % key.length, so the key repeats across the 20 SN bytes,
        // and %02x keeps leading zeros so the hex is exactly 40 characters.
        for (int i = 0; i < sn.length; i++) {
            hex.append(String.format("%02x", sn[i] ^ key[i % key.length]));
        }
        // The hex goes in the cd parameter and the SSID in SSID; the decoded SN comes back
        // upper-cased.
        String reply = page.exec("MideaSalePlugin", "snDecode", "[\"http://qr.example/x?cd=" + hex + "&SSID=midea_ac_01\"]");
        assertEquals(answer("MideaSalePlugin1", true, "{\"ssid\":\"midea_ac_01\",\"sn\":\"0000P1K2A3B4C5D6E7F8\"}", false), reply);
        // A 22-character code is the SN itself; the SSID comes from its end.
        reply = page.exec("MideaSalePlugin", "snDecode", "[\"0000p1k2a3b4c5d6e7f8ab\"]");
        // The code's last four characters, f8ab, follow midea_ac_ to make the SSID.
        assertEquals("midea_ac_f8ab", new JSONObject(PluginPage.message(reply)).getString("ssid"));
    }

    @Test
    public void anInvalidCodeIsReturnedAsItIs() {
        // Three characters match neither form, so the SN comes back upper-cased with an empty
        // SSID, still as a success.
        assertEquals(answer("MideaSalePlugin1", true, "{\"ssid\":\"\",\"sn\":\"ABC\"}", false),
                page.exec("MideaSalePlugin", "snDecode", "[\"abc\"]"));
    }

    @Test
    public void setsUpApplianceWifiOnlyAfterTheServerAccepts() throws Exception {
        SnServer appliances = new SnServer();
        // SN1 and SN3 share the password and differ only in the third value, which is what turns a
        // start of WifiapActivity into the sn_wifi_tip_more refusal below.
        appliances.putAppliance("SN1", "pw", "1");
        appliances.putAppliance("SN2", "123456", "3");
        appliances.putAppliance("SN3", "pw", "2");
        SnCodeBean.SN_API = StandIn.serve(r -> appliances.handle(r.getRequestUrl()), "/sn/");
        page.exec("MideaSalePlugin", "scanWifi", "[\"SN1\", true, \"pw\"]");
        Intent intent = page.started();
        assertEquals("com.branoro.ccs.WifiapActivity", intent.getAction());
        assertEquals("SN1", intent.getStringExtra("sn_code"));
        // No password: the default one.
        page.exec("MideaSalePlugin", "scanWifi", "[\"SN2\", false]");
        assertEquals("com.branoro.ccs.StampWifiapActivity", page.started().getAction());

        page.exec("MideaSalePlugin", "scanWifi", "[\"SN3\", true, \"pw\"]");
        String more = JSONObject.quote(page.activity.getString(R.string.sn_wifi_tip_more));
        // The lookup answers later, so the test waits for the reply carrying the tip text.
        assertEquals(answer("MideaSalePlugin3", false, more, false), page.await(more));
        // A wrong password for a known SN fails with the scan-fail tip instead of starting setup.
        page.exec("MideaSalePlugin", "scanWifi", "[\"SN1\", true, \"wrong\"]");
        String fail = JSONObject.quote(page.activity.getString(R.string.sn_wifi_tip_scan_fail));
        assertEquals(answer("MideaSalePlugin4", false, fail, false), page.await("MideaSalePlugin4"));
    }
}
