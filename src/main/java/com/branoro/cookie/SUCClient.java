/*
 * Retrofit interface for the login endpoint that POSTs a prebuilt body and emits the parsed
 * SUCResult.
 */
package com.branoro.cookie;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SUCClient {
  @POST("/usercenter-web/app/login")
  Observable<SUCResult> getCookie(@Body RequestBody body);
}
