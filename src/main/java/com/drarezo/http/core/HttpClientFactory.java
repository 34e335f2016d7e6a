/*
 * A Builder collects a base URL, an optional OkHttp builder, a cache switch and a Gson instance,
 * and build() puts them into one Retrofit service. Calls go through a factory that wraps
 * RxJava2CallAdapterFactory. For an Observable return type it remaps the error with
 * onErrorResumeNext. Other return types get the RxJava 2 adapter unchanged, and the HttpException
 * they raise reaches the subscriber as it is.
 */
package com.drarezo.http.core;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.McHttpException;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes Retrofit REST clients (Gson bodies, RxJava 2 {@link Observable} replies) against a base URL.
 * An HTTP error status reaches the subscriber as {@link McHttpException}, a refused token (401) as
 * {@link AccessTokenExpiredException}.
 */
public final class HttpClientFactory {

    /**
     * Holds only nested types and is never instantiated.
     */
    private HttpClientFactory() {
    }

    public static final class Builder {
        private String url;
        private OkHttpClient.Builder okHttpClientBuilder;
        private boolean useCache = true;
        private Gson gson;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder okHttpClientBuilder(OkHttpClient.Builder okHttpClientBuilder) {
            this.okHttpClientBuilder = okHttpClientBuilder;
            return this;
        }

        /** false: every request goes to the network, never to an HTTP cache. */
        public Builder useCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public <T> T build(Class<T> service) {
            // A builder the caller supplied is used itself, so the cache interceptor below is
            // added to that same builder.
            OkHttpClient.Builder client = okHttpClientBuilder != null ? okHttpClientBuilder : new OkHttpClient.Builder();
            if (!useCache) {
                // FORCE_NETWORK sends the request with no-cache, so OkHttp neither answers it from
                // a cache nor waits for revalidation.
                client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .cacheControl(CacheControl.FORCE_NETWORK).build()));
            }
            // Retrofit needs a non-null base URL that ends with '/', so url must be set before
            // build().
            return new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create(gson != null ? gson : new Gson()))
                    .addCallAdapterFactory(new McCallAdapterFactory())
                    .build()
                    .create(service);
        }
    }

    /** Rx call adapter whose Observables fail with McHttpException instead of HttpException. */
    private static final class McCallAdapterFactory extends CallAdapter.Factory {
        /**
         * Does the real adaptation; this factory only changes the error an Observable emits.
         */
        private final CallAdapter.Factory rx = RxJava2CallAdapterFactory.create();

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            final CallAdapter adapter = rx.get(returnType, annotations, retrofit);
            // Single, Flowable, Completable and Maybe return types keep the plain adapter.
            if (adapter == null || getRawType(returnType) != Observable.class) {
                return adapter;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return adapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // The mapped error replaces the original, and non-HTTP failures such as an
                    // IOException pass through map unchanged.
                    return ((Observable<Object>) adapter.adapt(call))
                            .onErrorResumeNext((Throwable e) -> Observable.error(map(e)));
                }
            };
        }

        private static Throwable map(Throwable e) {
            if (e instanceof HttpException) {
                HttpException http = (HttpException) e;
                // Both results are McHttpException, so code that catches McHttpException also
                // catches a 401. A status of 500 becomes McHttpException with code 500.
                return http.code() == 401
                        ? new AccessTokenExpiredException(http.code(), http.message())
                        : new McHttpException(http.code(), http.message());
            }
            return e;
        }
    }
}
