/*
 * Checks that the user-analysis plugin posts page usage data to the MDM endpoint. A DeviceServer
 * behind a MockWebServer answers the upload, and MopSdk gets fixed employee and device IDs. The
 * recorded request body is then read to check its type, empId and msg.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;

import com.branoro.connect.BuildConfig;
import com.drarezo.http.StandIn;
import com.drarezo.mdm.server.DeviceServer;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MideaUserAnalysisTest {

    @Test
    public void usageDataGoesToTheOperationPlatform() throws Exception {
        MockWebServer mdm = new MockWebServer();
        DeviceServer devices = new DeviceServer();
        mdm.setDispatcher(new StandIn(r -> devices.handle(r.getPath(), StandIn.body(r))));
        mdm.start();
        // MDM_API is reassigned before the page opens, so the plugin posts to the mock server.
        BuildConfig.MDM_API = mdm.url("/mdm/").toString();
        MopSdk.getInstance().setup(new MopFetcher() {
            @Override
            public String fetchEmpId() {
                return "e1";
            }

            @Override
            public String fetchDeviceId() {
                return "d1";
            }
        });
        try {
            PluginPage page = new PluginPage();
            String data = "[{\"page\":\"home\",\"action\":\"open\"}]";
            page.exec("MideaUserAnalysis", "upLoadUserAnalysisData", data);
            // takeRequest waits up to 20 seconds and returns null on timeout, so a missing upload
            // fails here with a NullPointerException.
            JsonObject report = new JsonParser().parse(mdm.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
            assertEquals("custom", report.get("type").getAsString());
            assertEquals("e1", report.get("empId").getAsString());
            // msg carries the page's argument string unchanged, brackets included.
            assertEquals(data, report.get("msg").getAsString());
        } finally {
            mdm.shutdown();
        }
    }
}
