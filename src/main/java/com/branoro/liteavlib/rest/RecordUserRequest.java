/*
 * Fills the user object of a RecordRequest body; Gson leaves out any field that was never set,
 * because it does not write null fields by default.
 */
package com.branoro.liteavlib.rest;

/**
 * The viewer of a viewing record.
 */
public class RecordUserRequest {

    private String uid;
    private String staffNo;
    private String dept;
    private String userName;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
