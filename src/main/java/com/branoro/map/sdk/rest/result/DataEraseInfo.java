package com.branoro.map.sdk.rest.result;

/**
 * A pending remote data-erase batch for this device.
 */
public class DataEraseInfo {

    private String id;

    public String getId() {
        return id;
    }
}
