/* Stand-in for the Mars xlog logger (not served): writes to the platform log. */
package com.tencent.mars.xlog;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
