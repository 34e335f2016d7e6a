package com.drarezo.filedownloader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/** The app's file downloader: FileDownloader, which ConnectApplication.initSDK sets up at start. */
public class MideaFileDownloader {
    private static volatile MideaFileDownloader sInstance;

    private MideaFileDownloader() {
    }

    public static MideaFileDownloader getInstance() {
        if (sInstance == null) {
            synchronized (MideaFileDownloader.class) {
                if (sInstance == null) {
                    sInstance = new MideaFileDownloader();
                }
            }
        }
        return sInstance;
    }

    /** A task that downloads url to path and reports to listener; the caller starts it. */
    public BaseDownloadTask newTask(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
    }
}
