package com.drarezo.util;

import android.content.Context;
import android.os.Environment;

/**
 * External storage state.
 */
public final class SDCardUtils {

    private SDCardUtils() {
    }

    /** True when external storage is mounted read-write. */
    public static boolean isSDCardEnable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
