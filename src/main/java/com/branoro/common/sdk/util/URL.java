package com.branoro.common.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's version and its folders on external storage (made at first use).
 */
public final class URL {

    /** Version name and build number of this app (the manifest's versionName/versionCode). */
    public static final String APP_VERSION = "1.0.0";
    public static final int APP_BUILD = 1;

    /** The app's own folder on external storage. */
    public static final String PACKAGE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.branoro.ccs";
    /** Downloads and other files the user may clear ("clean cache"). */
    public static final String CACHE_PATH = PACKAGE_PATH + File.separator + "cache";

    static {
        new File(CACHE_PATH).mkdirs();
    }

    private URL() {
    }

    /** The download address of an app bundle: the version server hands it over as a full URL. */
    public static String getDownloadUrl(String bundle) {
        return bundle == null ? "" : bundle;
    }
}
