package com.branoro.map.sdk;

import android.content.Context;

import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.drarezo.util.BuildConfigHelper;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Entry to the app platform's servers (module store MAP, base URL: build setting MAP_API): the
 * app key, and the HTTP client that sends the session and language with an HTTP cache.
 */
public final class MapSDK {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /** One cache per directory: two caches writing one directory break each other's entries. */
    private static Cache cache;

    private MapSDK() {
    }

    /** The app's own key (build setting APP_KEY). */
    public static String getBaseAppKey() {
        String key = BuildConfigHelper.Companion.string("APP_KEY");
        return key != null ? key : "";
    }

    /**
     * The client of the app's servers: session and language headers, an HTTP cache.
     */
    public static OkHttpClient.Builder getMamHttpBuilder(Context context) {
        return new OkHttpClient.Builder()
                .cache(cache(new File(context.getCacheDir(), "map_http")))
                .addInterceptor(new MapRestInterceptor())
                .addInterceptor(new MamLanguageInterceptor());
    }

    private static synchronized Cache cache(File dir) {
        if (cache == null || !cache.directory().equals(dir)) {
            cache = new Cache(dir, CACHE_SIZE);
        }
        return cache;
    }

    public static MapRestClient provideMapRestClient(Context context) {
        return new HttpClientFactory.Builder()
                .okHttpClientBuilder(getMamHttpBuilder(context))
                .url(BuildConfigHelper.Companion.string("MAP_API"))
                .build(MapRestClient.class);
    }
}
