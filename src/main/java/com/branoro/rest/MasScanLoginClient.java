package com.branoro.rest;

import com.drarezo.http.result.Result;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * REST client of the scan-to-login server: a scanned QR code (uuid) gets a token, then the user
 * grants or cancels the login on the other screen.
 */
public interface MasScanLoginClient {

    @POST("qrcode/request")
    Observable<Result<Token>> qrcodeRequest(@Body Map<String, String> params);

    @POST("qrcode/login")
    Observable<Result<Object>> qrcodeLogin(@Body Map<String, String> params);

    @POST("qrcode/cancel")
    Observable<Result<Object>> qrcodeCancel(@Body Map<String, String> params);

    class Token {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
