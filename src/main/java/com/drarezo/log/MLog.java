/*
 * Static logging helpers that pass each message through String.valueOf, so null prints as "null",
 * and forward it to android.util.Log under the fixed tag, except the two-argument i, which takes
 * its tag from the caller.
 */
package com.drarezo.log;

import android.util.Log;

/**
 * The app's log: thin wrapper over {@link Log} under one tag.
 */
public final class MLog {

    private static final String TAG = "MLog";

    private MLog() {
    }

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // A null throwable logs the text "null" with no trace; otherwise its message, which may
        // itself be "null", goes out together with the stack trace.
        Log.e(TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }
}
