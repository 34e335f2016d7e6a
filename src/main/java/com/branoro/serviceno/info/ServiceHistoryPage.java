package com.branoro.serviceno.info;

import java.util.List;

/**
 * One page of a service number's push history.
 */
public class ServiceHistoryPage {
    private List<ServicePushInfo> list;
    private boolean hasNextPage;

    public List<ServicePushInfo> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
