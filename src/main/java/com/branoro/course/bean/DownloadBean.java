package com.branoro.course.bean;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The downloaded course files (external files course/&lt;fileID&gt;/&lt;file name&gt;) and whether the download
 * screen is open.
 */
public class DownloadBean {
    private static DownloadBean instance;

    private final File root;
    private boolean downloadActivityShown;

    private DownloadBean(Context context) {
        root = new File(context.getApplicationContext().getExternalFilesDir(null), "course");
    }

    public static synchronized DownloadBean getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadBean(context);
        }
        return instance;
    }

    /** Drops the shared state; the next getInstance starts afresh. */
    public static synchronized void destroy() {
        instance = null;
    }

    public boolean isDownloadActivityShown() {
        return downloadActivityShown;
    }

    public void setDownloadActivityShown(boolean shown) {
        downloadActivityShown = shown;
    }

    /** Where a file of the course is kept once downloaded. */
    public File getTarget(String fileID, String filename) {
        return new File(new File(root, new File(fileID).getName()), new File(filename).getName());
    }

    /** Whether the file has been downloaded. */
    public boolean exitCourseFile(String fileID) {
        return getFilePath(fileID) != null;
    }

    /** The downloaded file's path, or null; a part file left by a download that never ended doesn't count. */
    public String getFilePath(String fileID) {
        File[] files = fileID == null || fileID.isEmpty() ? null
                : new File(root, fileID).listFiles((dir, name) -> !name.endsWith(".part"));
        return files == null || files.length == 0 ? null : files[0].getAbsolutePath();
    }

    /** The downloaded file's file:// URL, or "". */
    public String getLocalUrl(String fileID) {
        String path = getFilePath(fileID);
        return path == null ? "" : Uri.fromFile(new File(path)).toString();
    }
}
