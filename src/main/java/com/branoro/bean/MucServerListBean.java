package com.branoro.bean;

import android.content.Context;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.sysconfig.ServerInfoResult;
import com.drarezo.util.BuildConfigHelper;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's settings kept on the auth server (base URL: build setting MUC_API): all settings of a
 * platform and version, or one by its code.
 */
public final class MucServerListBean {

    private MucServerListBean() {
    }

    public interface SysServerClient {
        @GET("sysconfig/scope")
        Observable<Result<List<ServerInfoResult>>> getServersScope(@Query("platform") String platform,
                @Query("appKey") String appKey, @Query("version") String version);

        @GET("sysconfig/config")
        Observable<Result<ServerInfoResult>> getServerConfig(@Query("platform") String platform,
                @Query("code") String code, @Query("appKey") String appKey);
    }

    public static SysServerClient getSysServerClient(Context context) {
        return new HttpClientFactory.Builder()
                .okHttpClientBuilder(MapSDK.getMamHttpBuilder(context))
                .url(BuildConfigHelper.Companion.string("MUC_API"))
                .build(SysServerClient.class);
    }

    /** The app's version, whose settings apply. */
    public static String getMainVersion() {
        return URL.APP_VERSION;
    }
}
