package com.drarezo.log;

import android.util.Log;

/**
 * The app's log (minimal form: only what the IM client calls).
 */
public final class MLog {

    private static final String TAG = "MLog";

    private MLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
