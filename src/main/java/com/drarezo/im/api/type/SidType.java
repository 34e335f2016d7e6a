package com.drarezo.im.api.type;

/**
 * Kind of session a sid names; the prefix before the sid delimiter tells it.
 */
public enum SidType {
    CONTACT("contact"),
    GROUPCHAT("team"),
    SERVICE_NO("service_no"),
    GROUP_NOTICE("group_notice"),
    UNKNOWN("");

    private final String prefix;

    SidType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
