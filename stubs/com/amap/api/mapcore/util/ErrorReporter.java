/* Stand-in for the map SDK's error reporter (not in the served 3dmap jar): logs the error instead of sending it to the SDK's server. */
package com.amap.api.mapcore.util;

import android.util.Log;

/** Logs an error of the offline-map classes. */
public class ErrorReporter {
    public static void report(Throwable error, String className, String method) {
        Log.w("OfflineMap", className + "." + method, error);
    }
}
