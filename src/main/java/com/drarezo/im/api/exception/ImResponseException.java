package com.drarezo.im.api.exception;

/**
 * The IM server refused a request or could not be reached.
 */
public class ImResponseException extends Exception {

    private final int code;

    public ImResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
