/*
 * Immutable record of a saved push. All five values are fixed at construction and only read back.
 * The sid, title and icon are passed separately from serviceInfo, and nothing here checks that
 * they match its fields.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;

/**
 * A push was saved for a service number, with the service's sid, title and icon.
 */
public class ServiceSavePushEvent {
    private final ServicePushInfo pushInfo;
    private final ServiceInfo serviceInfo;
    private final int sid;
    private final String title;
    private final String icon;

    /**
     * Each argument is stored as given, without null or consistency checks.
     */
    public ServiceSavePushEvent(ServicePushInfo pushInfo, ServiceInfo serviceInfo, int sid, String title, String icon) {
        this.pushInfo = pushInfo;
        this.serviceInfo = serviceInfo;
        this.sid = sid;
        this.title = title;
        this.icon = icon;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public int getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
