package com.garrador.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about a picture the liveness check saved, so galleries show it.
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scanFile(String path, String mime) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mime}, null);
    }
}
