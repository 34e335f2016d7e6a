/*
 * Keeps one shared client of the contact server, built on first use from the RestClient interface
 * and the CONTACT_API base URL. Callers go through getInstance, then getRxRestClient, and
 * subscribe to the Observable that a call returns.
 */
package com.branoro.bean;

import android.content.Context;

import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.util.BuildConfigHelper;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The contact server's REST client (base URL: build setting CONTACT_API).
 */
public class ContactBean {
    private static ContactBean instance;
    private final RestClient restClient;

    /** Calls of the contact server. */
    public interface RestClient {
        /**
         * Sends appKey, uid and sign as the form fields of one POST.
         */
        @FormUrlEncoded
        @POST("updatePersonalSign")
        Observable<Result<String>> updatePersonalSign(@Field("appKey") String appKey, @Field("uid") String uid,
                                                      @Field("sign") String sign);
    }

    private ContactBean() {
        restClient = new HttpClientFactory.Builder()
                .url(BuildConfigHelper.Companion.string("CONTACT_API"))
                .build(RestClient.class);
    }

    /**
     * Synchronized so that two threads calling for the first time at once still get a single
     * instance.
     */
    public static synchronized ContactBean getInstance(Context context) {
        if (instance == null) {
            instance = new ContactBean();
        }
        return instance;
    }

    public RestClient getRxRestClient() {
        return restClient;
    }
}
