package com.branoro.commonui.event;

/**
 * Carries the security token read for a {@link WTokenStartEvent} (null when none could be read).
 */
public class WTokenEvent extends BaseEvent {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
