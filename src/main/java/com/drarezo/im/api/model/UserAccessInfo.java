package com.drarezo.im.api.model;

/**
 * The current user's access rights as the IM server last pushed them.
 */
public class UserAccessInfo {

    private String access;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }
}
