/*
 * Checks that the Mika plugin's invokeTemplate posts the template object to the app host under
 * MAP_API and reports the host's outcome to the page. The MikaServer behind the mock host knows
 * only t1, so t1 answers OK and t9 fails with the host's message. An empty argument list fails
 * with status 4.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.connect.BuildConfig;
import com.branoro.mika.server.MikaServer;
import com.drarezo.http.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MikaPluginTest {

    @Test
    public void templatesRunOnTheAppHostAndRefusalsReachThePage() throws Exception {
        MockWebServer host = new MockWebServer();
        MikaServer mika = new MikaServer();
        mika.template("t1");
        // MikaServer sees only the encoded path and the body, so the query string the plugin
        // appends plays no part in its answer.
        host.setDispatcher(new StandIn(r -> mika.handle(r.getRequestUrl().encodedPath(), StandIn.body(r))));
        host.start();
        BuildConfig.MAP_API = host.url("/map/").toString();
        try {
            PluginPage page = new PluginPage();
            assertEquals(answer("MikaPlugin1", true, "\"OK\"", false),
                    page.exec("MikaPlugin", "invokeTemplate", "[{\"templateId\":\"t1\",\"params\":{\"a\":1}}]"));
            RecordedRequest request = host.takeRequest();
            assertTrue(request.getPath().startsWith("/map/mika/template/invoke?"));
            // The body is the page's template object, sent as JSON in the same key order.
            assertEquals("{\"templateId\":\"t1\",\"params\":{\"a\":1}}", request.getBody().readUtf8());
            assertEquals(answer("MikaPlugin2", false, "\"no such template\"", false),
                    page.exec("MikaPlugin", "invokeTemplate", "[{\"templateId\":\"t9\"}]"));
            // No template object: the page hears why.
            assertTrue(page.exec("MikaPlugin", "invokeTemplate", "[]").startsWith("cordova.callbackFromNative(\"MikaPlugin3\",false,4,"));
        } finally {
            host.shutdown();
        }
    }
}
