package com.garrador.utils;

import android.app.Application;

/**
 * Resource lookups for the liveness helpers: they find their layouts, ids and raw sounds by type
 * and name in the host application's resources, which {@link #init} hands in.
 */
public class FileUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * Id of the resource of the given type ("layout", "id", "raw"...) and name, 0 when there is none.
     */
    public static int getResIdByTypeAndName(String type, String name) {
        return sApplication.getResources().getIdentifier(name, type, sApplication.getPackageName());
    }
}
