/*
 * Filled from the login JSON; it has no setters, and any getter returns null when the JSON lacked
 * that field.
 */
package com.drarezo.muc.api.model;

import java.util.List;

/**
 * The logged-in user as the auth server describes it.
 */
public class UserInfo {

    private String uid;
    private String empId;
    private String name;
    private List<UserDeptInfo> userDeptInfoList;

    public String getUid() {
        return uid;
    }

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
    }

    public List<UserDeptInfo> getUserDeptInfoList() {
        return userDeptInfoList;
    }
}
