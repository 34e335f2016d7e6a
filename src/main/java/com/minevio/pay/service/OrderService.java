package com.minevio.pay.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.minevio.pay.server.OrderServer;
import com.minevio.pay.thread.UINotifyListener;

import java.util.concurrent.Callable;

/**
 * The pay SDK's requests to its order server: each runs off the UI thread and is answered to its
 * listener on the UI thread.
 */
public class OrderService {
    private static final OrderService INSTANCE = new OrderService();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static OrderService getInstance() {
        return INSTANCE;
    }

    /** The order's state now (an OrderBena with the server's status). */
    public void queryOrder(final String tokenId, final String mchId, UINotifyListener listener) {
        request(listener, () -> OrderServer.queryOrder(tokenId, mchId));
    }

    /** Asks for the wx red packet behind the url (answered with a Result). */
    public void wxRedpack(final String url, UINotifyListener listener) {
        request(listener, () -> OrderServer.wxRedpack(url));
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
