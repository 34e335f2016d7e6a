/*
 * Every overload funnels into show, which drops a null context or empty text and then displays the
 * toast on the main thread.
 */
package com.drarezo.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short and long toasts from a string or a string resource; an empty text shows nothing.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(Context context, @StringRes int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, @StringRes int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Falls back to the given context when getApplicationContext returns null. runOnUiThread
        // shows the toast at once on the main thread and posts it when called from any other
        // thread.
        Context app = context.getApplicationContext();
        MainThreadUtils.runOnUiThread(() -> Toast.makeText(app != null ? app : context, text, duration).show());
    }
}
