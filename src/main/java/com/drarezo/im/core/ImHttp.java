package com.drarezo.im.core;

import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.UserAccessInfo;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The IM client's way to the IM server (base URL: build setting IM_API): requests over HTTP,
 * answered {code, msg, data}, and the user's WebSocket, whose pushes ({"messages": [...]} or
 * {"access": {...}}) go to {@link ImReceiver}. Calls block, so they are made off the main thread.
 */
public final class ImHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Type MESSAGES = new TypeToken<List<IMMessage>>() {
    }.getType();
    private static final Gson GSON = new Gson();

    private ImHttp() {
    }

    /**
     * The data of the server's answer (null when it has none) to a GET of the path, or a POST of
     * the JSON body when there is one.
     */
    public static JsonElement call(String body, String... path) throws ImResponseException {
        Request.Builder request = new Request.Builder().url(url(path));
        if (body != null) {
            request.post(RequestBody.create(JSON, body));
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ImResponseException(response.code(), response.message());
            }
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            int code = GsonHelper.getInt(reply, "code");
            if (code != 0) {
                throw new ImResponseException(code, GsonHelper.getString(reply, "msg"));
            }
            return reply.get("data");
        } catch (IOException | RuntimeException e) {
            throw new ImResponseException(-1, String.valueOf(e));
        }
    }

    /** Whether the server answers true for the path; false for another answer or none. */
    public static boolean flag(String... path) {
        try {
            JsonElement data = call(null, path);
            return data != null && data.isJsonPrimitive() && data.getAsBoolean();
        } catch (ImResponseException e) {
            LogManager.get().e(e);
            return false;
        }
    }

    /**
     * Opens the user's WebSocket (connect/&lt;user&gt;) and waits until it is open or has failed
     * (a failure is logged); the socket either way.
     */
    public static WebSocket connect(String user) {
        CountDownLatch done = new CountDownLatch(1);
        WebSocket socket = CLIENT.newWebSocket(new Request.Builder().url(url("connect", user)).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                done.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                receive(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogManager.get().e(t);
                done.countDown();
            }
        });
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return socket;
    }

    private static void receive(String text) {
        try {
            JsonObject push = new JsonParser().parse(text).getAsJsonObject();
            if (push.has("messages")) {
                ImReceiver.get().onMessages(GSON.fromJson(push.get("messages"), MESSAGES));
            }
            if (push.has("access")) {
                ImReceiver.get().onAccessChanged(GSON.fromJson(push.get("access"), UserAccessInfo.class));
            }
        } catch (RuntimeException e) {
            // one bad push is logged; the connection stays open for the next
            LogManager.get().e(e);
        }
    }

    private static HttpUrl url(String... path) {
        HttpUrl.Builder url = HttpUrl.get(BuildConfigHelper.Companion.string("IM_API")).newBuilder();
        for (String segment : path) {
            url.addPathSegment(segment);
        }
        return url.build();
    }
}
