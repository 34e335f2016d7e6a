package com.branoro.web.events;

/**
 * The result of a UnionPay payment, for the page that started it.
 */
public class UnionPayResultEvent {
    private final String result;

    public UnionPayResultEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
