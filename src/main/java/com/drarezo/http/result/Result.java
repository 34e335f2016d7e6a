package com.drarezo.http.result;

/**
 * A server reply: code (0 is success), message and data (minimal form: what the organization layer
 * calls).
 */
public class Result<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
