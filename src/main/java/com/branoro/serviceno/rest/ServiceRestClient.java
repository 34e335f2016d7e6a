package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceWelcomeInfo;
import com.drarezo.http.result.Result;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Requests to the service-number server (paths relative to SNSDK's host).
 */
public interface ServiceRestClient {

    /** The user's subscribed service numbers. */
    @GET("subscribe/list")
    Observable<Result<List<ServiceInfo>>> getSubService();

    @GET("subscribe/add")
    Observable<Result> addSubcription(@Query("sid") String sid);

    @GET("subscribe/del")
    Observable<Result> delSubcription(@Query("sid") String sid);

    /** The service number's welcome text for the user. */
    @GET("service/welcome")
    Observable<Result<ServiceWelcomeInfo>> welcome(@Query("uid") String uid, @Query("sid") int sid);

    @GET("service/info")
    Observable<Result<ServiceInfo>> getServiceById(@Query("sid") String sid);

    @GET("service/search")
    Observable<Result<ServiceSearchResult>> getServiceForName(@Query("name") String name,
                                                              @Query("pageIndex") int pageIndex,
                                                              @Query("pageSize") int pageSize);

    /** A request to a full URL, with the client's headers and parameters. */
    @GET
    Observable<Result<JsonElement>> queryFromUrl(@Url String url, @QueryMap Map<String, String> params);
}
