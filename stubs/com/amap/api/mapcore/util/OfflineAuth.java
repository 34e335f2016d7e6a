/* Stand-in for the map SDK's licence-server check of offline download (OfflineAuth, not in the served 3dmap jar): the licence server can't be had, so it always refuses. */
package com.amap.api.mapcore.util;

import android.content.Context;

/** Offline-download licence: always refused. */
public class OfflineAuth {
    /** -1: not asked yet, 1: offline download allowed, 0: refused. */
    public static volatile int state = -1;

    public static boolean authenticate(Context context, String key) {
        state = 0;
        return false;
    }
}
