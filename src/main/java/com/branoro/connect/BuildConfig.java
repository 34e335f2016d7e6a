package com.branoro.connect;

/**
 * Build settings of the app (hand-written; a Gradle build would generate it). The flavour values
 * that {@link com.drarezo.util.BuildConfigHelper} reads by name are not final, so that a test can
 * point a server address at this machine.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branoro.ccs";
    /** Hides the guide pages' indicator and finishes on the last page. */
    public static final boolean F_DISABLE_GUIDE_INDICATOR = false;
    /** Test build: the login screen offers an environment picker. */
    public static final boolean IS_TEST = false;

    /** Modules come from the widget server after login. */
    public static boolean GET_IDENTIFIER_FROM_SERVER = false;
    /** Base URL of the user-centre login whose cookie the H5 mall needs; empty = not used. */
    public static String H5_COOKIE = "";
    /** Base URL of the device-management (MDM) server. */
    public static String MDM_API = "https://api.example/mdm/";
    /** Base URL of the scan-to-login server. */
    public static String MAS_SCAN_LOGIN_URL = "https://api.example/mas/";
    /** Service number of the policy articles. */
    public static int POLICY_SID = 442;
    /** The app's key on the app platform. */
    public static String APP_KEY = "YOUR_APP_KEY";
    /** Base URL of the auth server (MUC). */
    public static String MUC_API = "https://api.example/muc/";
    /** Base URL of the IM server (requests over HTTP, pushes over a WebSocket at connect/<user>). */
    public static String IM_API = "https://api.example/im/";
    /** Base URL of the app-management server (MAM: update check, data erase). */
    public static String MAM_API = "https://api.example/mam/";
    /** Base URL of the module store (MAP: modules, splash ad). */
    public static String MAP_API = "https://api.example/map/";
    /** Base URL of the push server, and the app's secret there. */
    public static String PUSH_API = "https://api.example/push/";
    public static String PUSH_SECRET = "YOUR_PUSH_SECRET";
    /** Base URL of the contact server (personal signature). */
    public static String CONTACT_API = "https://api.example/contact/";
    /** Base URL of the goods (scan-api) server. */
    public static String SCAN_API = "https://scan-api.example/";
    /** Base URL of the pay SDK's order and red-packet server. */
    public static String PAY_API = "https://api.example/pay/";

    private BuildConfig() {
    }
}
