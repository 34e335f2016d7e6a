package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServicePushInfo;

/**
 * A push of a service number was received and stored.
 */
public class ServiceRecPushEvent {
    public final int sid;
    public final ServicePushInfo pushInfo;

    public ServiceRecPushEvent(int sid, ServicePushInfo pushInfo) {
        this.sid = sid;
        this.pushInfo = pushInfo;
    }
}
