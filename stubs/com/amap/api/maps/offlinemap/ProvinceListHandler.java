/* Stand-in for the map SDK's province list download (ProvinceListHandler, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the map data server's offline map data, keeps it as offlinemap3.png in the folder (which
 * the next start reads) and returns its provinces.
 */
class ProvinceListHandler {
    private Context context;
    private final String folder;

    /** folder: where the copy is kept; empty for the offline download folder. */
    ProvinceListHandler(Context context, String folder) {
        this.context = context;
        this.folder = folder;
    }

    void setContext(Context context) {
        this.context = context;
    }

    ArrayList<OfflineMapProvince> getData() throws AMapException {
        String json = OfflineUpdateCheckHandler.fetch();
        try {
            ArrayList<OfflineMapProvince> provinces = OfflineFileUtil.parseProvinces(json);
            FileUtils.writeStringToFile(new File(OfflineUpdateCheckHandler.folder(context, folder), "offlinemap3.png"), json, "UTF-8");
            return provinces;
        } catch (JSONException | IOException e) {
            throw new AMapException(AMapException.ERROR_UNKNOWN);
        }
    }
}
