/* Stand-in for the map SDK's offline file helpers (not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Deletes and copies map files, and reads the offline map data (offlinemap3.png JSON). */
class OfflineFileUtil {

    /** Deletes a file or folder tree; true once it is gone. */
    static boolean delete(File file) throws IOException {
        FileUtils.deleteQuietly(file);
        return !file.exists();
    }

    /** Copies a file or folder tree. */
    static void copy(File from, File to) {
        try {
            if (from.isDirectory()) {
                FileUtils.copyDirectory(from, to);
            } else {
                FileUtils.copyFile(from, to);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The provinces and their cities, none downloaded yet (state 6), from
     * {"version", "provinces": [{"name", "code", "url", "size", "cities": [{"name", "code", "adcode", "url", "size"}]}]};
     * every item takes the data's version.
     */
    static ArrayList<OfflineMapProvince> parseProvinces(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        String version = data.getString("version");
        JSONArray provinces = data.getJSONArray("provinces");
        ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject p = provinces.getJSONObject(i);
            OfflineMapProvince province = new OfflineMapProvince();
            province.setProvinceName(p.getString("name"));
            province.setProvinceCode(p.getString("code"));
            province.setUrl(p.optString("url"));
            province.setSize(p.optLong("size"));
            province.setVersion(version);
            province.setState(6);
            ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
            JSONArray items = p.getJSONArray("cities");
            for (int j = 0; j < items.length(); j++) {
                JSONObject c = items.getJSONObject(j);
                OfflineMapCity city = new OfflineMapCity();
                city.setCity(c.getString("name"));
                city.setCode(c.getString("code"));
                city.setAdcode(c.getString("adcode"));
                city.setUrl(c.optString("url"));
                city.setSize(c.optLong("size"));
                city.setVersion(version);
                city.setState(6);
                cities.add(city);
            }
            province.setCityList(cities);
            list.add(province);
        }
        return list;
    }
}
