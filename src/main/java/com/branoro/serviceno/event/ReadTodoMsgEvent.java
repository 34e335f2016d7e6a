package com.branoro.serviceno.event;

/**
 * A to-do push was marked read.
 */
public class ReadTodoMsgEvent {
    private final int pushId;

    public ReadTodoMsgEvent(int pushId) {
        this.pushId = pushId;
    }

    public int getPushId() {
        return pushId;
    }
}
