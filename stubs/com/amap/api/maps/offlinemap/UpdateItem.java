/* Stand-in for the map SDK's download-queue entry (UpdateItem, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import com.amap.api.mapcore.util.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A city or province in the download queue, with its state (OfflineMapStatus codes) and the names of
 * its files under vmap/. It is kept as JSON in the offline database, and a finished one also in the
 * storage folder's "&lt;adcode&gt;.zip.tmp.dt" record.
 */
class UpdateItem {
    int mState = 6;
    private String title;
    private String adCode = "";
    private String url = "";
    private String version = "";
    private int completeCode;
    private boolean province;
    private String localPath;
    private long localLength;
    /** Names of the unpacked files, relative to vmap/. */
    final List<String> files = new ArrayList<String>();

    UpdateItem() {
    }

    UpdateItem(OfflineMapCity city) {
        this(city.getCity(), city.getAdcode(), city.getUrl(), city.getVersion(), city.getState(), city.getcompleteCode(), false);
    }

    UpdateItem(OfflineMapProvince province) {
        this(province.getProvinceName(), province.getProvinceCode(), province.getUrl(), province.getVersion(),
                province.getState(), province.getcompleteCode(), true);
    }

    private UpdateItem(String title, String adCode, String url, String version, int state, int completeCode, boolean province) {
        this.title = title;
        this.adCode = adCode;
        this.url = url;
        this.version = version;
        this.mState = state;
        this.completeCode = completeCode;
        this.province = province;
    }

    String getTitle() {
        return title;
    }

    String getAdCode() {
        return adCode;
    }

    String getUrl() {
        return url;
    }

    String getVersion() {
        return version;
    }

    int getCompleteCode() {
        return completeCode;
    }

    void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    boolean isProvince() {
        return province;
    }

    void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    void setlLocalLength(long localLength) {
        this.localLength = localLength;
    }

    JSONObject toJSON() {
        try {
            return new JSONObject().put("title", title).put("adcode", adCode).put("url", url).put("version", version)
                    .put("state", mState).put("complete", completeCode).put("province", province)
                    .put("files", new JSONArray(files));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the fields from JSON as toJSON writes it; text that is no such JSON leaves the item without a title. */
    void readFileToJSONObject(String content) {
        try {
            JSONObject json = new JSONObject(content);
            title = json.getString("title");
            adCode = json.optString("adcode");
            url = json.optString("url");
            version = json.optString("version");
            mState = json.optInt("state", 6);
            completeCode = json.optInt("complete");
            province = json.optBoolean("province");
            JSONArray names = json.optJSONArray("files");
            for (int i = 0; names != null && i < names.length(); i++) {
                files.add(names.getString(i));
            }
        } catch (JSONException e) {
            title = null;
        }
    }

    void saveJSONObjectToFile() {
        File record = new File(MapDownloadManager.getStoragePath() + adCode + ".zip.tmp.dt");
        try (OutputStream out = new FileOutputStream(record)) {
            out.write(toJSON().toString().getBytes("UTF-8"));
        } catch (IOException e) {
            ErrorReporter.report(e, "UpdateItem", "saveJSONObjectToFile");
        }
    }
}
