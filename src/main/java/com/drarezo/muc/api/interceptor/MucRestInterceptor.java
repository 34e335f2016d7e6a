/*
 * Each request reads the values afresh from MucSdk's stored login, so a login or logout affects
 * the next request without rebuilding the client.
 */
package com.drarezo.muc.api.interceptor;

import com.drarezo.muc.api.MucSdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the logged-in user's session with each request: headers accessToken, uid and appKey.
 */
public class MucRestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        header(request, "accessToken", MucSdk.accessToken());
        header(request, "uid", MucSdk.uid());
        header(request, "appKey", MucSdk.appKey());
        return chain.proceed(request.build());
    }

    /**
     * Null or empty values leave the header out. With nobody logged in, accessToken() is null and
     * uid() is "", so neither header is sent.
     */
    private static void header(Request.Builder request, String name, String value) {
        if (value != null && !value.isEmpty()) {
            request.header(name, value);
        }
    }
}
