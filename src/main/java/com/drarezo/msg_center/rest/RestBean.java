/*
 * Builds the Retrofit client for NotificationRestClient once and reuses it. The OkHttp client adds
 * AuthInterceptor and Stetho's interceptor at network level. Gson parses dates as yyyy-MM-dd
 * HH:mm:ss, and calls return RxJava 2 Observables.
 */
package com.drarezo.msg_center.rest;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;


import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestBean {
    /** Base URL of the message server (a setting). */
    public static String baseUrl = "https://api.example";
    /**
     * Created on the first getClient call. baseUrl is read only then, so changing it afterwards
     * does not affect the cached client.
     */
    private static NotificationRestClient mClient;

    public static NotificationRestClient getClient(Context context) {
        if (mClient == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // As network interceptors these run for each actual network request, including
            // redirects, with AuthInterceptor first.
            builder.addNetworkInterceptor(new AuthInterceptor())
                    .addNetworkInterceptor(new StethoInterceptor());
            OkHttpClient okHttpClient = builder.build();
            Gson gson = new GsonBuilder().setLenient().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            mClient = retrofit.create(NotificationRestClient.class);
        }

        return mClient;
    }
}
