/* Stand-in for the map SDK's download target (SiteInfo, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

/** One file to fetch: its URL, where it goes, in how many ranges, and the key of its saved ranges. */
class SiteInfo {
    private final String url;
    private final String saveDir;
    private final String fileName;
    private final int splitCount;
    private final String key;

    SiteInfo(String url, String saveDir, String fileName, int splitCount, String key) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.splitCount = splitCount;
        this.key = key;
    }

    String getUrl() {
        return url;
    }

    String getSaveDir() {
        return saveDir;
    }

    String getFileName() {
        return fileName;
    }

    int getSplitCount() {
        return splitCount;
    }

    String getKey() {
        return key;
    }
}
