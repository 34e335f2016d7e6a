package com.branoro.rest;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of an organization request: min asks for the short profile (ids, names, department),
 * max for the full one with the extra fields.
 */
public class OrgRequestHeaderBuilder {

    public static final String HEADER_FIELDS = "X-Org-Fields";

    private final String fields;

    private OrgRequestHeaderBuilder(String fields) {
        this.fields = fields;
    }

    public static OrgRequestHeaderBuilder min() {
        return new OrgRequestHeaderBuilder("min");
    }

    public static OrgRequestHeaderBuilder max() {
        return new OrgRequestHeaderBuilder("max");
    }

    public Map<String, String> build() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_FIELDS, fields);
        return headers;
    }
}
