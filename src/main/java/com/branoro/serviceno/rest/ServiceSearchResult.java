package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/**
 * One page of service numbers whose name matches a search.
 */
public class ServiceSearchResult {
    private List<ServiceInfo> list;

    public List<ServiceInfo> getList() {
        return list;
    }
}
