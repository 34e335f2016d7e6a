package com.branoro.liteavlib.rest;

/**
 * The device of a viewing record: platform and the app's channel.
 */
public class RecordDeviceInfoRequest {

    private String platform;
    private String channel;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
