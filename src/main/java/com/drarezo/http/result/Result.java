/*
 * A reply envelope filled by Gson. isSuccess reads only code, so a reply without a code field
 * keeps the default 0 and counts as success.
 */
package com.drarezo.http.result;

/**
 * The servers' common reply: {"code":0,"msg":"...","data":...}; code 0 means success.
 */
public class Result<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
