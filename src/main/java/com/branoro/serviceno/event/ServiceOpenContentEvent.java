/*
 * Carries a message to open together with its service. Both are fixed at construction, while the
 * push is optional and added afterwards, so getPushInfo returns null until setPushInfo is called.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;

/**
 * Asks to open a service message (ServiceBean handles it on the main thread).
 */
public class ServiceOpenContentEvent {
    private final ServiceMessageInfo info;
    private final ServiceInfo serviceInfo;
    /**
     * Neither final nor set by the constructor, so a receiver must allow for it being null.
     */
    private ServicePushInfo pushInfo;

    public ServiceOpenContentEvent(ServiceMessageInfo info, ServiceInfo serviceInfo) {
        this.info = info;
        this.serviceInfo = serviceInfo;
    }

    public ServiceMessageInfo getInfo() {
        return info;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(ServicePushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }
}
