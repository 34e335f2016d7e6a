/* Stand-in for the map SDK's internal MapCoreUtil (not in the served 3dmap jar): map folders, network state, file text. */
package com.amap.api.mapcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Folders of the map data (in the app's files), network state and text reading. */
public class MapCoreUtil {

    /** Base folder of the map data; offline maps are unpacked into its vmap/ folder. */
    public static String getMapBaseDir(Context context) {
        return folder(context, "amap");
    }

    /** Folder of the offline downloads: zips, their ".zip.tmp.dt" records and the offlinemap3.png copy. */
    public static String getOfflineMapDir(Context context) {
        return folder(context, "amap/offlinemap");
    }

    private static String folder(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return "";
        }
    }
}
