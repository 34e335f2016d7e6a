package com.branoro.map.sdk.rest;

import com.branoro.map.sdk.rest.param.AdRestParams;
import com.branoro.map.sdk.rest.result.AdEntity;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * REST client of the module store: the splash ad and the app's modules by category.
 */
public interface MapRestClient {

    @POST("ad/startPage")
    Observable<AdEntity> getStartNewPage(@Body AdRestParams params);

    @GET("v5/widgets")
    Observable<Result<GetWidgets>> getWidgetsV5();
}
