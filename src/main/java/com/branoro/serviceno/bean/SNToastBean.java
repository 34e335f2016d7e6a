/*
 * Keeps one toast helper for the app, tied to its application context, and posts every toast to
 * the main looper.
 */
package com.branoro.serviceno.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows the service-number toasts on the main thread, whichever thread asks for them.
 */
public class SNToastBean {
    private static SNToastBean instance;
    private final Context context;
    /**
     * Bound to the main looper, so a toast asked for from a background thread is still shown on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SNToastBean(Context context) {
        // Stores the application context, so an Activity passed in is not kept alive by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized SNToastBean getInstance(Context context) {
        // Builds a new instance when the application context differs from the stored one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SNToastBean(context);
        }
        return instance;
    }

    public void showToast(final String text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            handler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    public void showToast(int resId) {
        showToast(context.getString(resId));
    }
}
