/*
 * An OkHttp interceptor that sets Accept-Language on every request from LocaleHelper's language
 * for the held context.
 */
package com.drarezo.http.interceptor;

import android.content.Context;

import com.drarezo.util.LocaleHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Asks the server for replies in the language the user picked (Accept-Language).
 */
public class McLanguageInterceptor implements Interceptor {

    private final Context context;

    public McLanguageInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Accept-Language already on the request rather than adding a second
        // one.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", LocaleHelper.getLanguage(context)).build());
    }
}
