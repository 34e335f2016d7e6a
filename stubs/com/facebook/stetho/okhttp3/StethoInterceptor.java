/* Stand-in for Stetho's OkHttp interceptor (not served): Stetho shows requests in a desktop
 * debugger, which is not here, so the request goes on unchanged. */
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
