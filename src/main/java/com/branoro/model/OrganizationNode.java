package com.branoro.model;

/**
 * An entry of the directory tree: a department or a person under its parent department.
 */
public class OrganizationNode {

    public static final String TYPE_DEPART = "depart";
    public static final String TYPE_USER = "user";

    private String id;
    private String parentId;
    private String name;
    private String type;
    private OrganizationDepart depart;
    private OrganizationUser user;

    public static OrganizationNode of(OrganizationDepart depart) {
        OrganizationNode node = new OrganizationNode();
        node.id = depart.getDeptId();
        node.parentId = depart.getParentId();
        node.name = depart.getName();
        node.type = TYPE_DEPART;
        node.depart = depart;
        return node;
    }

    public static OrganizationNode of(OrganizationUser user) {
        OrganizationNode node = new OrganizationNode();
        node.id = user.getUid();
        node.parentId = user.getDepartmentId();
        node.name = user.getCn();
        node.type = TYPE_USER;
        node.user = user;
        return node;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isDepart() {
        return TYPE_DEPART.equals(type);
    }

    public OrganizationDepart getDepart() {
        return depart;
    }

    public OrganizationUser getUser() {
        return user;
    }
}
