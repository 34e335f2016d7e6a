package com.drarezo.http.error;

/**
 * A request that failed at the server: an HTTP error status, or a reply whose {@code code} is not
 * success. {@link #getErrorCode()} is the HTTP status or the reply's code.
 */
public class McHttpException extends RuntimeException {

    private final int errorCode;

    public McHttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
