package com.branoro.web.events;

/**
 * Posted when the web container of a wallet page closes; carries that page's url.
 */
public class WalletExitEvent {
    private final String exitUrl;

    public WalletExitEvent(String exitUrl) {
        this.exitUrl = exitUrl;
    }

    public String getExitUrl() {
        return exitUrl;
    }
}
