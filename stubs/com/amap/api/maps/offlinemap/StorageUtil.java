/* Stand-in for the map SDK's storage checks (StorageUtil, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import java.io.File;

/** Room and write access of the offline download folder. */
class StorageUtil {
    static long getAvailableSpace() {
        return new File(MapDownloadManager.getStoragePath()).getUsableSpace();
    }

    static boolean isWritable() {
        return new File(MapDownloadManager.getStoragePath()).canWrite();
    }
}
