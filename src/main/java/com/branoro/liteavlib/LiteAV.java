package com.branoro.liteavlib;

/**
 * Settings of the live room: the video SDK's application id, the live-room server's base URL and
 * the switches of the hidden developer panel (rotation to full screen, resolution choice, danmaku,
 * IM debug echo).
 */
public final class LiteAV {

    /** The video SDK's application id (a placeholder until the app is registered). */
    public static final int SDK_APP_ID = 0;
    /** Base URL of the live-room server's REST API. */
    public static String serverUrl = "https://api.example/live/";

    public static boolean orientationEnable = true;
    public static boolean resolutionEnable = true;
    public static boolean danmuEnable = true;
    public static boolean debugMode = false;

    private LiteAV() {
    }
}
