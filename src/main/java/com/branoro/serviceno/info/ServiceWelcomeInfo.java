package com.branoro.serviceno.info;

/**
 * The welcome text that a service number sends a new subscriber.
 */
public class ServiceWelcomeInfo {
    private String replyText;

    public String getReplyText() {
        return replyText;
    }
}
