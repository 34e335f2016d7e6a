/*
 * Retrofit API that POSTs a PushBindRequest to bind, answered by PushResult.
 */
package com.drarezo.push.core

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PushRestClient {
    @POST("bind")
    fun bind(@Body request: PushBindRequest): Call<PushResult>
}
