package com.drarezo.muc.api.model;

/**
 * A department the logged-in user belongs to.
 */
public class UserDeptInfo {

    private String deptId;
    private String deptName;

    public String getDeptName() {
        return deptName;
    }
}
