/*
 * Small system UI helpers; hideSoftInput hands the activity to KeyboardUtils to close the
 * keyboard.
 */
package com.branoro.common.sdk.util;

import android.app.Activity;

import com.drarezo.util.KeyboardUtils;

/**
 * System UI helpers.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
