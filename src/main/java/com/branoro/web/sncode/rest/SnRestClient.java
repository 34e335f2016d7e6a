package com.branoro.web.sncode.rest;

import com.branoro.web.sncode.rest.result.SnRequestResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** REST API of the appliance server. */
public interface SnRestClient {

    /** Runs a server method (e.g. "checkSN") on an appliance's SN and its password. */
    @GET("{method}")
    Observable<SnRequestResult> getSn(@Path("method") String method, @Query("sn") String sn, @Query("pwd") String pwd);
}
