package com.branoro.serviceno.event;

/**
 * Asks to change how the pushes of a service number are received (0 after unsubscribing).
 */
public class ServiceRecModeChangeRequestEvent {
    private final int sid;
    private final int mode;

    public ServiceRecModeChangeRequestEvent(int sid, int mode) {
        this.sid = sid;
        this.mode = mode;
    }

    public int getSid() {
        return sid;
    }

    public int getMode() {
        return mode;
    }
}
