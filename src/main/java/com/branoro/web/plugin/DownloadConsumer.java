/*
 * Starts a download when a save name arrives from an RxJava stream. The name is joined onto a
 * cache folder under the app's external files directory, and a name that resolves outside that
 * folder is refused. Otherwise the URL and path go to FileDownloader, with a DownloadListener that
 * answers the same Cordova callback.
 */
package com.branoro.web.plugin;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;

class DownloadConsumer implements Consumer<String> {
    final MideaCommonPlugin plugin;
    final String fileUrl;
    final CallbackContext callbackContext;

    DownloadConsumer(MideaCommonPlugin plugin, String fileUrl, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.fileUrl = fileUrl;
        this.callbackContext = callbackContext;
    }

    @Override
    public void accept(String savePath) throws Exception {
        String cacheDir = plugin.cordova.getActivity().getExternalFilesDir(null) + "/umeng_cache/";
        String targetPath = cacheDir + savePath;
        // Canonical paths collapse "..", so "../x.pdf" lands beside the cache folder and fails the
        // prefix test. The added separator also rejects an empty name, whose path equals the
        // folder itself.
        if (!new File(targetPath).getCanonicalPath().startsWith(new File(cacheDir).getCanonicalPath() + File.separator)) {
            callbackContext.error("download failed");
            return;
        }
        // The false argument to setPath marks targetPath as a file path, not a folder.
        FileDownloader.getImpl().create(fileUrl)
                .setPath(targetPath, false)
                .setListener(new DownloadListener(plugin, callbackContext))
                .start();
    }
}
