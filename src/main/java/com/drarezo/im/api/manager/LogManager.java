/*
 * Writes IM client errors to the Android log under one tag; MIMClient keeps its single instance.
 */
package com.drarezo.im.api.manager;

import android.util.Log;

import com.drarezo.im.api.MIMClient;

/**
 * Log output of the IM client.
 */
public class LogManager {

    private static final String TAG = "MIM";

    private LogManager() {
    }

    public static LogManager get() {
        return MIMClient.getManager(LogManager.class);
    }

    public void e(Throwable throwable) {
        // String.valueOf turns a missing message into the text null.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
