/*
 * Wraps a Retrofit client for the live-room server behind one shared instance. Each public method
 * gets the current Api from api() and returns its Observable unchanged. Retrofit's RxJava2 adapter
 * sends the request only when a caller subscribes, and errors go to the subscriber. api() builds
 * the client on first use and again whenever LiteAV.serverUrl has changed, so a new server URL
 * takes effect on the next call.
 */
package com.branoro.liteavlib.rest;

import android.content.Context;

import com.branoro.liteavlib.LiteAV;
import com.drarezo.http.result.Result;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Client of the live-room server ({@link LiteAV#serverUrl}): the viewer's details, viewing records,
 * a room's data, its comments (paged), sending a comment and likes.
 */
public class LiteLiveBean {

    /**
     * Created eagerly, so all callers share this object and its cached Api.
     */
    private static final LiteLiveBean INSTANCE = new LiteLiveBean();

    private Api api;
    /**
     * The base URL that api was built from; api() compares it with LiteAV.serverUrl to decide
     * whether to rebuild.
     */
    private String apiUrl;

    interface Api {
        @POST("user/info")
        Observable<UserInfoData> getUserInfo(@Body UserInfoRequest request);

        @POST("record")
        Observable<Result> putRecord(@Body RecordRequest request);

        @GET("room")
        Observable<Result<RoomData>> getLiveData(@Query("liveId") String liveId);

        @GET("comments")
        Observable<Result<CommentData>> getComments(@QueryMap Map<String, Object> params);

        @POST("comment")
        Observable<Result> addComment(@Body AddCommentRequest request);

        @POST("praise")
        Observable<Result<Double>> praise(@Body PraiseRequest request);
    }

    public static LiteLiveBean getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that api and apiUrl are read and replaced together. LiteAV.serverUrl must be
     * set before the first call, and Retrofit rejects a base URL whose path does not end in "/".
     */
    private synchronized Api api() {
        if (api == null || !LiteAV.serverUrl.equals(apiUrl)) {
            apiUrl = LiteAV.serverUrl;
            api = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    public Observable<UserInfoData> getUserInfo(Context context, UserInfoRequest request) {
        return api().getUserInfo(request);
    }

    public Observable<Result> putRecord(Context context, RecordRequest request) {
        return api().putRecord(request);
    }

    public Observable<Result<RoomData>> getLiveData(Context context, String liveId) {
        return api().getLiveData(liveId);
    }

    /** Keys: liveId, pageNum, pageSize, and optionally auditStatus, startTime, endTime, descend. */
    public Observable<Result<CommentData>> getComments(Context context, Map<String, Object> params) {
        // Each entry becomes a query parameter. Retrofit throws on a null key or value, so leave
        // optional keys out rather than setting them to null.
        return api().getComments(params);
    }

    public Observable<Result> addComment(Context context, AddCommentRequest request) {
        return api().addComment(request);
    }

    public Observable<Result<Double>> praise(Context context, PraiseRequest request) {
        return api().praise(request);
    }
}
