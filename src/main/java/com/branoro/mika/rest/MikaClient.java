package com.branoro.mika.rest;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * REST client of the app host that ServiceBean builds: Mika business templates.
 */
public interface MikaClient {

    /** Runs the template that the JSON body names, with its parameters. */
    @POST("mika/template/invoke")
    Observable<Result<Object>> invokeTemplate(@Body RequestBody template);
}
