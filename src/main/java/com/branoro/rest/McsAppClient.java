package com.branoro.rest;

import com.branoro.rest.param.GetCommodityByBarCodeParams;
import com.branoro.rest.result.GetCommodityByBarCodeResult;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * REST client of the goods server: the goods behind a scanned bar code.
 */
public interface McsAppClient {

    @POST("commodity/getByBarCode")
    Observable<GetCommodityByBarCodeResult> getCommodityByBarCode(@Body GetCommodityByBarCodeParams params);
}
