package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;

/**
 * The stored messages changed: a push was added to a service (both set) or messages were
 * cleared (none set).
 */
public class ServiceMessageChangeEvent {
    private ServicePushInfo pushInfo;
    private ServiceInfo serviceInfo;

    public ServiceMessageChangeEvent() {
    }

    public ServiceMessageChangeEvent(ServicePushInfo pushInfo, ServiceInfo serviceInfo) {
        this.pushInfo = pushInfo;
        this.serviceInfo = serviceInfo;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}
