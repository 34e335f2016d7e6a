package com.branoro.ccs.event;

/**
 * The result of a payment in the wx app, posted by the wx callback activities.
 */
public class WXPayEvent {
    private final boolean success;
    private final int errCode;

    public WXPayEvent(boolean success, int errCode) {
        this.success = success;
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
