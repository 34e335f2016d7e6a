/*
 * Converts dp to pixels by the display density. Adding 0.5 before truncating rounds non-negative
 * values, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.drarezo.util;

import android.content.Context;

/**
 * Unit conversion by the display density.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
