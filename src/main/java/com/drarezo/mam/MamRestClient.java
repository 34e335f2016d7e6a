/*
 * Wraps a Retrofit-style Api interface in methods that fill in the fixed parts of each request.
 * The update check adds the stored app key and the platform "android". The two erase reports build
 * a body map from the batch id, plus the failure reason for errors. Each method returns the Api's
 * Observable unchanged, so scheduling and subscribing are left to the caller.
 */
package com.drarezo.mam;

import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.drarezo.http.result.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Client of the app-management server: the app's latest version, and remote data erase (pending
 * batches for a device, and the report of each batch's outcome).
 */
public class MamRestClient {

    interface Api {
        @GET("app/checkUpdate")
        Observable<Result<CheckUpdate>> checkUpdate(@Query("appKey") String appKey, @Query("platform") String platform);

        @GET("dataErase/waitingExecute")
        Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);

        @POST("dataErase/complete")
        Observable<Result<Object>> dataEraseComplete(@Body Map<String, String> body);

        @POST("dataErase/error")
        Observable<Result<Object>> dataEraseError(@Body Map<String, String> body);
    }

    private final Api api;
    private final String appKey;

    /**
     * Package-private, so instances come from code in this package, which supplies the built Api
     * and the app key.
     */
    MamRestClient(Api api, String appKey) {
        this.api = api;
        this.appKey = appKey;
    }

    public Observable<Result<CheckUpdate>> checkUpdate() {
        return api.checkUpdate(appKey, "android");
    }

    /** The erase batches waiting for the device. */
    public Observable<Result<List<DataEraseInfo>>> waitingExecute(String deviceId, String appKey) {
        // This uses the appKey argument rather than the stored field, so the caller chooses which
        // key the query names.
        return api.waitingExecute(deviceId, appKey);
    }

    public Observable<Result<Object>> dataEraseComplete(String id) {
        // The map becomes the POST body through @Body with a single "id" entry; dataEraseError
        // below adds "reason" as a second entry.
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        return api.dataEraseComplete(body);
    }

    public Observable<Result<Object>> dataEraseError(String id, String reason) {
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        body.put("reason", reason);
        return api.dataEraseError(body);
    }
}
