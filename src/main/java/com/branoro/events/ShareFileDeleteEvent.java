package com.branoro.events;

/**
 * A shared file was deleted; the body is the message that announced it.
 */
public class ShareFileDeleteEvent {

    private final String body;

    public ShareFileDeleteEvent(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
