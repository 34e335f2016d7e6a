/* Stand-in for the map SDK's offline data update check (OfflineUpdateCheckHandler, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.mapcore.MapCoreConfig;
import com.amap.api.mapcore.util.MapCoreUtil;
import com.amap.api.maps.AMapException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the map data server ({@link MapCoreConfig#offlineDataUrl}) for its offline map data and
 * compares its version with the local offlinemap3.png's (the copy in the folder, else the asset).
 */
class OfflineUpdateCheckHandler {
    private final Context context;
    private final String folder;

    /** folder: where the local copy is kept; empty for the offline download folder. */
    OfflineUpdateCheckHandler(Context context, String folder) {
        this.context = context;
        this.folder = folder;
    }

    UpdateCheckResult getData() throws AMapException {
        String version = version(fetch());
        UpdateCheckResult result = new UpdateCheckResult();
        result.setVersion(version);
        result.setHasUpdate(!version.equals(version(localData())));
        return result;
    }

    private String localData() {
        File copy = new File(folder(context, folder), "offlinemap3.png");
        if (copy.exists()) {
            return MapCoreUtil.readFile(copy);
        }
        try (InputStream in = context.getAssets().open("offlinemap3.png")) {
            return MapCoreUtil.readStream(in);
        } catch (IOException e) {
            return "";
        }
    }

    private static String version(String json) {
        try {
            return new JSONObject(json).optString("version");
        } catch (JSONException e) {
            return "";
        }
    }

    static String folder(Context context, String folder) {
        return folder == null || folder.isEmpty() ? MapCoreUtil.getOfflineMapDir(context) : folder;
    }

    /** The server's offline map data. */
    static String fetch() throws AMapException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MapCoreConfig.offlineDataUrl).openConnection();
            connection.setRequestProperty("User-Agent", MapCoreConfig.userAgent);
            try (InputStream in = connection.getInputStream()) {
                return MapCoreUtil.readStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new AMapException(AMapException.ERROR_CONNECTION);
        }
    }
}
