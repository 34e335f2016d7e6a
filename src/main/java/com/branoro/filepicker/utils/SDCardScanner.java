package com.branoro.filepicker.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots the phone browser starts from: the primary external storage, then any
 * readable secondary card named by SECONDARY_STORAGE.
 */
public class SDCardScanner {

    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory()) {
            paths.add(primary.getPath());
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(":")) {
                if (new File(path).canRead() && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}
