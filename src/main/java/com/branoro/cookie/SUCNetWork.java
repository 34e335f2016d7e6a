/*
 * Builds a Retrofit client for the login endpoint, using the base URL stored under the build
 * config key H5_COOKIE. Each response that passes through the client has its headers saved in
 * ProjectExtra, and its cookies are copied into CookieExtBean. This copy is how the login call in
 * NetWork hands its session to web pages. The caller's interceptor is added at network level, and
 * the header-copying interceptor at application level.
 */
package com.branoro.cookie;

import android.content.Context;

import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.hybird.CookieExtBean;

import com.drarezo.util.BuildConfigHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SUCNetWork {

  private static SUCNetWork sInstance;

  private SUCNetWork(){}
  public static SUCNetWork getInstance(){
    if(sInstance == null){
      sInstance = new SUCNetWork();
    }
    return sInstance;
  }


  public SUCClient provideMcClient(Context context, Interceptor debugInterceptor){
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    builder.addNetworkInterceptor(debugInterceptor)
        .addInterceptor(new Interceptor() {
          @Override public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // OkHttp's Headers.toString gives every header as a name: value line, and only the
            // latest response's text is kept.
            String extra = response.headers().toString();
            ProjectExtra.getInstance().setExtra(extra);
            // Its Set-Cookie is the web modules' cookie, which the web process reads.
            for (Cookie cookie : Cookie.parseAll(request.url(), response.headers())) {
              CookieExtBean.put(cookie.name(), cookie.value());
            }
            return response;
          }
        })
        .connectTimeout(10, TimeUnit.SECONDS);

    return new HttpClientFactory.Builder().okHttpClientBuilder(builder)
        .url(BuildConfigHelper.Companion.string("H5_COOKIE"))
        .build(SUCClient.class);
  }
}
