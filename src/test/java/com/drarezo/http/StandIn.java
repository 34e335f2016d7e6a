package com.drarezo.http;

import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Serves an outside server's stand-in on a MockWebServer; no reply is a server error. */
public final class StandIn extends Dispatcher {
    private final Function<RecordedRequest, String> server;

    public StandIn(Function<RecordedRequest, String> server) {
        this.server = server;
    }

    /** Serves the stand-in on a new MockWebServer on this machine; the URL of the path there. */
    public static String serve(Function<RecordedRequest, String> server, String path) {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new StandIn(server));
        return web.url(path).toString();
    }

    /** The request's body, left in place for takeRequest. */
    public static String body(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String reply = server.apply(request);
        return reply == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply);
    }
}
