package com.branoro.serviceno;

/**
 * Settings of the service-number SDK: the app key sent with each request, the service-number
 * server's base URL and the page that shows an image-text message. They are settings, so a build
 * or a test points them at its own server.
 */
public class SNSDK {
    private static String appKey = "YOUR_APP_KEY";
    private static String snHost = "https://api.example/sn/";
    private static String snImgtextDetailUrl = "https://api.example/sn/imgtext/detail.html";

    public static void init(String appKey, String snHost, String snImgtextDetailUrl) {
        SNSDK.appKey = appKey;
        SNSDK.snHost = snHost;
        SNSDK.snImgtextDetailUrl = snImgtextDetailUrl;
    }

    public static String getAPPKEY() {
        return appKey;
    }

    public static String getSnHost() {
        return snHost;
    }

    public static String getSnImgtextDetailUrl() {
        return snImgtextDetailUrl;
    }
}
