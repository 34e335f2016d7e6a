package com.branoro.events;

/**
 * The result of a login.
 */
public class McLoginEvent {

    private final boolean success;

    public McLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
