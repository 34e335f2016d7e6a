package com.drarezo.util;

import java.io.File;

/**
 * Folder size, folder clean-up and file-name extensions.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Total size in bytes of the file or of all files under the folder; 0 when it does not exist. */
    public static long getAllSize(String path) {
        return size(new File(path));
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /** Deletes the folder's content, and the folder itself when deleteSelf is true. */
    public static void deleteFile(String path, boolean deleteSelf) {
        delete(new File(path), deleteSelf);
    }

    private static void delete(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /** Extension after the last dot of the name, without the dot; "" when there is none. */
    public static String getExtName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }
}
