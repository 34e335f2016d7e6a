/* Stand-in for the map SDK's download log and wait helpers (OfflineUtil, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import android.util.Log;

/** Log and wait helpers of the offline download. */
class OfflineUtil {
    static void log(String message) {
        Log.d("OfflineMap", message);
    }

    static void logLength(long length) {
        log("File length: " + length);
    }

    /** Sleeps; an interrupt stays set on the thread for its caller to see. */
    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
