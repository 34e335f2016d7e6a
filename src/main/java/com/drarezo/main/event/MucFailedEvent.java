package com.drarezo.main.event;

/** Sticky event: the login SDK lost the session; code and message say why. */
public class MucFailedEvent {
    private final String code;
    private final String msg;

    public MucFailedEvent(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
