/* Stand-in for the map SDK's MapCoreConfig (not in the served 3dmap jar): the settings of the offline-map requests. */
package com.amap.api.mapcore;

/** Settings of the offline-map requests. */
public class MapCoreConfig {
    public static String userAgent = "AMAP SDK Android OfflineMap";
    /** Where the map data server serves the offline map data (the JSON of offlinemap3.png); empty: no server. */
    public static String offlineDataUrl = "";
}
