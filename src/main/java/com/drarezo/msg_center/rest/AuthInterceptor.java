/*
 * Rewrites each outgoing request's URL to carry three extra query parameters: the app key, a
 * locale code and the current access token from MucSdk. The locale comes from the application's
 * language setting, looked up in a small table.
 */
package com.drarezo.msg_center.rest;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.drarezo.muc.api.MucSdk;
import com.branoro.commonui.CommonApplication;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {


    /**
     * Keys are Locale strings, "zh_CN" and "en", matched against what getLanguage returns. For
     * example, "en" becomes en_US, while any unlisted value gets the fallback.
     */
    private static ArrayMap<String, String> languageMap = new ArrayMap<>();

    static {
        languageMap.put(Locale.SIMPLIFIED_CHINESE.toString(), "cn_ZH");
        languageMap.put(Locale.ENGLISH.toString(), "en_US");
    }

    // Appends app key, locale (defaulting to cn_ZH) and access token to every request
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String language = CommonApplication.getAppContext().getLanguage();
        if (TextUtils.isEmpty(languageMap.get(language))) {
            language = "cn_ZH";
        } else {
            language = languageMap.get(language);
        }

        // addQueryParameter appends, so a parameter already in the URL is sent twice rather than
        // replaced.
        HttpUrl newUrl = request.url().newBuilder()
                .addQueryParameter("appKey", "YOUR_APP_KEY")
                .addQueryParameter("locale", language)
                .addQueryParameter("accessToken", MucSdk.accessToken())
                .build();

        Request newRequest = request.newBuilder().url(newUrl).build();

        return chain.proceed(newRequest);
    }
}
