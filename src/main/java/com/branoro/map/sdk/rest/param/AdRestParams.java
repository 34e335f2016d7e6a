package com.branoro.map.sdk.rest.param;

/**
 * Body of the splash-ad request: the app and its ad slot.
 */
public class AdRestParams {

    private final String app;
    private final String adPort;

    public AdRestParams(String app, String adPort) {
        this.app = app;
        this.adPort = adPort;
    }
}
