package com.branoro.liteavlib.rest;

/**
 * A viewer entering ("ENTER") or leaving ("EXIT") a live room (targetId), with the viewer and the
 * device.
 */
public class RecordRequest {

    private RecordDeviceInfoRequest deviceInfo;
    private RecordUserRequest user;
    private String type;
    private String targetId;

    public void setDeviceInfo(RecordDeviceInfoRequest deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setUser(RecordUserRequest user) {
        this.user = user;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
