/*
 * Test helper that starts a local MockWebServer, points BuildConfig.MAP_API at its "/map/" URL and
 * answers every request through ModuleServer.handle. A null reply becomes a 404, an IOException a
 * 500, and any other reply becomes the body. close shuts the web server down.
 */
package com.branoro.mapserver;

import com.branoro.connect.BuildConfig;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Serves the module server's stand-in on a local web server that MAP_API points at. */
public final class ModuleHost implements AutoCloseable {
    private final MockWebServer web = new MockWebServer();
    public final ModuleServer modules;

    public ModuleHost() throws IOException {
        web.start();
        // MAP_API is set before ModuleServer is built, so the code under test and the module
        // server share the same base URL.
        BuildConfig.MAP_API = web.url("/map/").toString();
        modules = new ModuleServer(BuildConfig.MAP_API);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    byte[] reply = modules.handle(request.getPath());
                    return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(reply));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    @Override
    public void close() throws IOException {
        web.shutdown();
    }
}
