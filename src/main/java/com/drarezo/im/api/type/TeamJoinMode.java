package com.drarezo.im.api.type;

/**
 * How a team accepts join requests, by the server's join_mode value.
 */
public enum TeamJoinMode {
    NO_VERIFY("noVerify"),
    NEED_VERIFY("needVerify"),
    REJECT_ALL("rejectAll");

    private final String value;

    TeamJoinMode(String value) {
        this.value = value;
    }

    /**
     * Returns the mode for a join_mode value, or null for an unknown or missing one.
     */
    public static TeamJoinMode getType(String value) {
        for (TeamJoinMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
