package com.drarezo.hybird;

import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Cookies of the web modules: extra cookies the app keeps by name (the user-centre login's), which
 * the web process reads, and their clearing (with the WebView's) at logout.
 */
public final class CookieExtBean {

    private static final Map<String, String> COOKIES = new HashMap<>();

    private CookieExtBean() {
    }

    public static synchronized Map<String, String> getCookies() {
        return new HashMap<>(COOKIES);
    }

    public static synchronized void put(String name, String value) {
        COOKIES.put(name, value);
    }

    public static synchronized void clear() {
        COOKIES.clear();
        CookieManager.getInstance().removeAllCookies(null);
    }
}
