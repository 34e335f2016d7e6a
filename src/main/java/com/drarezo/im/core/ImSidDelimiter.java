package com.drarezo.im.core;

/**
 * Builds and splits session ids of the form prefix_id, such as team_123 or service_no_7.
 */
public final class ImSidDelimiter {

    public static final String DELIMITER = "_";

    private ImSidDelimiter() {
    }

    public static String createSidWithDelimiter(String prefix, String id) {
        return prefix + DELIMITER + id;
    }
}
