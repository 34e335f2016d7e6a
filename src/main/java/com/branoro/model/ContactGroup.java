package com.branoro.model;

import java.util.List;

/**
 * A contact group the user keeps on the organization server.
 */
public class ContactGroup {

    private String id;
    private String name;
    private List<OrganizationUser> users;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<OrganizationUser> getUsers() {
        return users;
    }
}
