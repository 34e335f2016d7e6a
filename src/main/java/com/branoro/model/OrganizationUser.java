package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A person of the organization directory, one row per account and app key (or org id).
 */
@DatabaseTable(tableName = "OrganizationUser")
public class OrganizationUser {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(index = true)
    private String uid;
    @DatabaseField
    private String appKey;
    @DatabaseField
    private String empId;
    @DatabaseField
    private String employeeNumber;
    @DatabaseField
    private String cn;
    @DatabaseField
    private String name;
    @DatabaseField
    private String photo;
    @DatabaseField
    private String departmentId;
    @DatabaseField
    private String departmentPathName;
    @DatabaseField
    private String positionname;
    @DatabaseField
    private String signature;
    @DatabaseField
    private String extras;

    public static String rowId(String uid, String appKey) {
        return uid + "/" + appKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    /** Display name in the user's own script, such as a Chinese name. */
    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentPathName() {
        return departmentPathName;
    }

    public String getPositionname() {
        return positionname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** Extra profile fields as JSON text, returned by the full (v5) lookup. */
    public String getExtras() {
        return extras;
    }
}
