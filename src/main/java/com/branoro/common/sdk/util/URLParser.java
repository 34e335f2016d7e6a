package com.branoro.common.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a URL into its base, its query parameters (in order, values as written) and its
 * #fragment, lets parameters be set or added, and puts it back together.
 */
public class URLParser {

    private final java.net.URL url;
    private final String base;
    private final String fragment;
    private final Map<String, String> params = new LinkedHashMap<>();

    public URLParser(String url) throws MalformedURLException {
        this.url = new java.net.URL(url);
        int hash = url.indexOf('#');
        fragment = hash == -1 ? null : url.substring(hash + 1);
        String rest = hash == -1 ? url : url.substring(0, hash);
        int q = rest.indexOf('?');
        base = q == -1 ? rest : rest.substring(0, q);
        if (q != -1) {
            for (String pair : rest.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                params.put(eq == -1 ? pair : pair.substring(0, eq), eq == -1 ? "" : pair.substring(eq + 1));
            }
        }
    }

    public String getHost() {
        return url.getHost();
    }

    /** Sets the parameter to the URL-encoded value. */
    public void updateParams(String key, String value) {
        params.put(key, encode(value == null ? "" : value));
    }

    /** Sets the parameter to the value as it is. */
    public void updateParamsWithOutEncode(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /** Adds the parameter (as it is) unless the URL has it already. */
    public void addParam(String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value == null ? "" : value);
        }
    }

    /** The URL with every parameter value URL-encoded. */
    @Override
    public String toString() {
        return build(true);
    }

    /** The URL with the parameter values as written. */
    public String toStringWithOutEncode() {
        return build(false);
    }

    private String build(boolean encode) {
        StringBuilder sb = new StringBuilder(base);
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(encode ? encode(decode(e.getValue())) : e.getValue());
            sep = '&';
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
