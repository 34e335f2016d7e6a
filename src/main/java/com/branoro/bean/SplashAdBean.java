/*
 * Fetches the current splash advertisement from a REST endpoint, prefetches its image into Glide's
 * file cache and records its details in the default McPreferences store. The static getters read
 * those stored values back, so the splash screen shows whatever the last successful refresh wrote
 * and never waits on the network. A class-level flag lets only one refresh run at a time.
 */
package com.branoro.bean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarezo.base.McLifecycleProvider;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.log.MLog;
import com.drarezo.util.McPreferences;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.param.AdRestParams;
import com.branoro.map.sdk.rest.result.AdEntity;

import io.reactivex.schedulers.Schedulers;

//投放的广告
public class SplashAdBean {
    private static final String CURRENT_TYPE = "current_type";
    private static final String CURRENT_AD_URL = "current_ad_url";
    private static final String CURRENT_AD_SKIP = "current_ad_skip";
    private static final String CURRENT_STAY_DURATION = "current_stay_duration";
    private static final String CURRENT_EXPIRED_TIME = "current_expired_time";
    private static final String CURRENT_START_TIME = "current_start_time";
    private static final String CURRENT_AD_LINK = "current_ad_link";
    private static final String CURRENT_AD_TITLE = "current_ad_title";

    /**
     * Checked and set under the class lock so only one request is in flight. doFinally clears it
     * after success or failure, and any call made in the meantime returns without fetching.
     */
    private static volatile boolean refreshing;
    public static void refreshStartAdvertisement(@NonNull McLifecycleProvider provider, String url, String app, String adPort, Context context) {
        synchronized (SplashAdBean.class) {
            if (refreshing) {
                return;
            }
            refreshing = true;
        }
        // subscribeOn moves the request onto the RxJava io scheduler, keeping the blocking image
        // download below off the caller's thread.
        new HttpClientFactory.Builder()
                .okHttpClientBuilder(MapSDK.getMamHttpBuilder(context))
                .useCache(false)
                .url(url)
                .build(MapRestClient.class)
                .getStartNewPage(new AdRestParams(app, adPort))
                .subscribeOn(Schedulers.io())
                .doFinally(() -> refreshing = false)
                .subscribe((AdEntity adEntity) -> {
                    // With ads enabled, only the first ad is used. If it is null or lacks a
                    // content URL, the stored values stay as they were. An empty ads list makes
                    // get(0) throw, which reaches the error handler and is only logged.
                    if (adEntity.isEnable()) {
                        AdEntity.AdContent adMeta = adEntity.getData().getAds().get(0);
                        if (adMeta != null && !TextUtils.isEmpty(adMeta.getContentUrl())) {
                            // submit().get() blocks until the file is in Glide's cache, so the URL
                            // is stored only after the image can be loaded locally. A download
                            // failure throws into the error handler, and nothing is written.
                            GlideApp.with(provider.getContext().getApplicationContext())
                                    .asFile().load(adMeta.getContentUrl()).submit().get();
                            McPreferences.Companion.getDefault().putString(CURRENT_AD_TITLE,adMeta.getName());
                            McPreferences.Companion.getDefault().putString(CURRENT_AD_URL, adMeta.getContentUrl());
                            McPreferences.Companion.getDefault().putString(CURRENT_AD_LINK, null);
                            // Start and expiry are written as 0 and duration as 5, whatever the
                            // response contains.
                            McPreferences.Companion.getDefault().putLong(CURRENT_START_TIME, 0);
                            McPreferences.Companion.getDefault().putInt(CURRENT_STAY_DURATION, 5);
                            McPreferences.Companion.getDefault().putBoolean(CURRENT_AD_SKIP, true);
                            McPreferences.Companion.getDefault().putLong(CURRENT_EXPIRED_TIME, 0);
                            McPreferences.Companion.getDefault().putString(CURRENT_TYPE, adMeta.getContentType());
                        }
                    } else {
                        // A disabled response clears every stored field, so url() returns null,
                        // duration() returns 0 and canSkip() returns false.
                        McPreferences.Companion.getDefault().putString(CURRENT_AD_URL, null);
                        McPreferences.Companion.getDefault().putString(CURRENT_AD_TITLE, null);
                        McPreferences.Companion.getDefault().putString(CURRENT_AD_LINK, null);
                        McPreferences.Companion.getDefault().putLong(CURRENT_START_TIME, 0);
                        McPreferences.Companion.getDefault().putInt(CURRENT_STAY_DURATION, 0);
                        McPreferences.Companion.getDefault().putString(CURRENT_TYPE, null);
                        McPreferences.Companion.getDefault().putBoolean(CURRENT_AD_SKIP, false);
                        McPreferences.Companion.getDefault().putLong(CURRENT_EXPIRED_TIME, 0);
                    }

                }, thr -> {
                    MLog.e(thr.getMessage());
                });
    }
    private static long startTime() {
        return McPreferences.Companion.getDefault().getLong(CURRENT_START_TIME,0);
    }
    private static long endTime() {
        return McPreferences.Companion.getDefault().getLong(CURRENT_EXPIRED_TIME,0);
    }
    /**
     * True only when now lies strictly between the stored start and expiry times. With both at 0,
     * as refresh writes them or when unset, the check is false.
     */
    public static boolean inExpriedTime(){
        long time = System.currentTimeMillis();
        return startTime() < time && time < endTime();
    }
    public static int duration() {
        // 0 when nothing has been stored yet.
        return McPreferences.Companion.getDefault().getInt(CURRENT_STAY_DURATION, 0);
    }
    public static boolean canSkip(){
        return McPreferences.Companion.getDefault().getBoolean(CURRENT_AD_SKIP, false);
    }

    public static String url() {
        return McPreferences.Companion.getDefault().getString(CURRENT_AD_URL, null);
    }

    public static String link() {
        return McPreferences.Companion.getDefault().getString(CURRENT_AD_LINK,null);
    }

    public static String title(){
        return McPreferences.Companion.getDefault().getString(CURRENT_AD_TITLE,null);
    }

    public static String type() {
        return McPreferences.Companion.getDefault().getString(CURRENT_TYPE, null);
    }
}
