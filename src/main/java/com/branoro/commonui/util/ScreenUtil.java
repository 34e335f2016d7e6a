/*
 * Converts density-independent pixels to pixels through SizeUtils.dp2px.
 */
package com.branoro.commonui.util;

import android.content.Context;

import com.drarezo.util.SizeUtils;

/**
 * Screen unit conversion.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dip2px(Context context, float dip) {
        return SizeUtils.dp2px(context, dip);
    }
}
