/*
 * Converts dp to pixels using the display density and truncates the result: 15 dp at density 1.5
 * gives 22.5, which is cast to 22 px.
 */
package com.branoro.brcode.core;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit helpers of the scan view.
 */
public class BarCodeUtil {

    private BarCodeUtil() {
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }
}
