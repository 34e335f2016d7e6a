package com.branoro.web.sncode;

import android.content.Context;

import com.branoro.web.sncode.rest.SnRestClient;
import com.drarezo.http.core.HttpClientFactory;

/**
 * The appliance server's client: checks an appliance's SN before its Wi-Fi is set up.
 */
public final class SnCodeBean {

    /** Base URL of the appliance server. */
    public static String SN_API = "https://api.example/sn/";

    private static final SnCodeBean INSTANCE = new SnCodeBean();

    private SnCodeBean() {
    }

    public static SnCodeBean instance() {
        return INSTANCE;
    }

    public SnRestClient getClient(Context context) {
        return new HttpClientFactory.Builder()
                .useCache(false)
                .url(SN_API)
                .build(SnRestClient.class);
    }
}
