package com.drarezo.start.bean;

/**
 * A system push as the message centre returns it: its title and the extras JSON that carries the
 * service-number payload.
 */
public class PushMessage {
    private String title;
    private String extras;

    public String getTitle() {
        return title;
    }

    public String getExtras() {
        return extras;
    }
}
