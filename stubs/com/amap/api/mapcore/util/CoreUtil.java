/* Stand-in for the map SDK's internal CoreUtil (not in the served 3dmap jar): network state and the app's map key. */
package com.amap.api.mapcore.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Network state and the app's map key for the offline download. */
public class CoreUtil {
    private static Context appContext;

    public static boolean isNetworkConnected(Context context) {
        appContext = context.getApplicationContext();
        return MapCoreUtil.isNetworkAvailable(context);
    }

    /** The map key of the manifest's meta-data "com.amap.api.v2.apikey" (app last seen by isNetworkConnected); "" without one. */
    public static String getAuthKey() {
        try {
            Bundle meta = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("com.amap.api.v2.apikey", "");
        } catch (Exception e) {
            return "";
        }
    }
}
