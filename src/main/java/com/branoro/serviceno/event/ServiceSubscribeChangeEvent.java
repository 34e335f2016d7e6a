package com.branoro.serviceno.event;

/**
 * The subscribed service numbers changed: reloaded, one added or one deleted (its id set).
 */
public class ServiceSubscribeChangeEvent {
    public enum Action {
        REFRESH, ADD, DELETE
    }

    private final Action action;
    private String serviceId;

    public ServiceSubscribeChangeEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
