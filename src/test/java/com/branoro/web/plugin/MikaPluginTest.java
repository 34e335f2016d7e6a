package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.connect.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MikaPluginTest {

    @Test
    public void templatesRunOnTheAppHostAndRefusalsReachThePage() throws Exception {
        MockWebServer host = new MockWebServer();
        host.enqueue(new MockResponse().setBody("{\"code\":0}"));
        host.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"no such template\"}"));
        host.start();
        BuildConfig.MAP_API = host.url("/map/").toString();
        try {
            PluginPage page = new PluginPage();
            assertEquals(answer("MikaPlugin1", true, "\"OK\"", false),
                    page.exec("MikaPlugin", "invokeTemplate", "[{\"templateId\":\"t1\",\"params\":{\"a\":1}}]"));
            RecordedRequest request = host.takeRequest();
            assertTrue(request.getPath().startsWith("/map/mika/template/invoke?"));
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
