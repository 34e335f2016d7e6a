package com.drarezo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Device identity.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The ANDROID_ID, or "" when the system has none. */
    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
