/*
 * Keeps one process-wide instance that sends login, logout and custom reports once setup has
 * stored a MopFetcher. Each report builds a body from the type, the fetcher's employee and device
 * ids, and an optional message. It creates a fresh HTTP client with MucRestInterceptor and fires
 * the POST on the io scheduler. A failure is logged and the reply is ignored.
 */
package com.drarezo.mop.api;

import android.util.Log;

import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Device-management (MDM) reports of the app: login, logout and module actions, each sent in the
 * background to the MDM server (base URL: build setting MDM_API) with the user and device that the
 * {@link MopFetcher} gives.
 */
public final class MopSdk {

    private static final MopSdk INSTANCE = new MopSdk();

    private MopFetcher fetcher;

    interface Api {
        @POST("mop/report")
        Observable<Result<Object>> report(@Body Map<String, String> body);
    }

    private MopSdk() {
    }

    public static MopSdk getInstance() {
        return INSTANCE;
    }

    public void setup(MopFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void onLogin() {
        report("login", null);
    }

    public void onLogout() {
        report("logout", null);
    }

    public void onCustomReport(String msg) {
        report("custom", msg);
    }

    private void report(String type, String msg) {
        // Before setup, or after setup(null), reports are dropped without any request being made.
        if (fetcher == null) {
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("type", type);
        body.put("empId", fetcher.fetchEmpId());
        body.put("deviceId", fetcher.fetchDeviceId());
        // Only custom reports carry msg; login and logout send just the three other keys.
        if (msg != null) {
            body.put("msg", msg);
        }
        // A new client and Api are built for every report, so the MDM_API value is read each time
        // a report is sent.
        new HttpClientFactory.Builder()
                .okHttpClientBuilder(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                .url(BuildConfigHelper.Companion.mdmApi())
                .build(Api.class)
                .report(body)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> { }, e -> Log.e("MopSdk", "report " + type + " failed", e));
    }
}
