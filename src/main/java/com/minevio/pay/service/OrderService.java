package com.minevio.pay.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;
import com.minevio.pay.activity.Result;
import com.minevio.pay.bean.OrderBena;
import com.minevio.pay.thread.UINotifyListener;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The pay SDK's requests to its order server (base URL: build setting PAY_API): each runs off the
 * UI thread and is answered to its listener on the UI thread.
 */
public class OrderService {
    private static final OrderService INSTANCE = new OrderService();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static OrderService getInstance() {
        return INSTANCE;
    }

    /** The order's state now (an OrderBena with the server's status). */
    public void queryOrder(final String tokenId, final String mchId, UINotifyListener listener) {
        request(listener, () -> get(url("queryOrder").addQueryParameter("tokenId", tokenId)
                .addQueryParameter("mchId", mchId), OrderBena.class));
    }

    /** Asks for the wx red packet behind the url (answered with a Result). */
    public void wxRedpack(final String url, UINotifyListener listener) {
        request(listener, () -> get(url("wxRedpack").addQueryParameter("url", url), Result.class));
    }

    private static HttpUrl.Builder url(String path) {
        return HttpUrl.get(BuildConfigHelper.Companion.string("PAY_API") + path).newBuilder();
    }

    /** The server's answer to a GET of the url, as the type. */
    private static <T> T get(HttpUrl.Builder url, Class<T> type) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new Gson().fromJson(response.body().string(), type);
        }
    }

    private void request(final UINotifyListener listener, final Callable<Object> call) {
        main.post(listener::onPreExecute);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Object result;
            try {
                result = call.call();
            } catch (Exception e) {
                main.post(() -> {
                    listener.onError(e);
                    listener.onPostExecute();
                });
                return;
            }
            main.post(() -> {
                listener.onSucceed(result);
                listener.onPostExecute();
            });
        });
    }
}
