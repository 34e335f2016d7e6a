package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A department of the organization directory; the root has no parent.
 */
@DatabaseTable(tableName = "OrganizationDepart")
public class OrganizationDepart {

    @DatabaseField(id = true)
    private String deptId;
    @DatabaseField(index = true)
    private String parentId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String pathName;
    @DatabaseField
    private int userCount;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathName() {
        return pathName;
    }

    public int getUserCount() {
        return userCount;
    }
}
