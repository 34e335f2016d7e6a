package com.drarezo.http.error;

/**
 * The server refused the access token (HTTP 401): a new login gets a fresh one.
 */
public class AccessTokenExpiredException extends McHttpException {

    public AccessTokenExpiredException(int errorCode, String message) {
        super(errorCode, message);
    }
}
