/*
 * Downloads a file over HTTP on a new background thread and writes it to dir/name. While it
 * writes, it posts progress events on the default EventBus, and when it finishes it passes the
 * file to the system installer. Each start() call makes its own thread and OkHttpClient. Any
 * IOException, including one raised for a non-success reply, is logged and ends the attempt
 * without a final progress event.
 */
package com.drarezo.mam;

import android.util.Log;

import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.util.SystemUtil;
import com.drarezo.muc.api.MucSdk;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a new APK of the app into dir/name on its own thread, posting
 * {@link MdEvent.RefreshAppUpdateProgressEvent} as it goes (its MD5 from the reply's X-Md5 header),
 * then opens the system installer on it.
 */
public class UpdateAppTask {

    private final String url;
    private final File file;

    UpdateAppTask(String url, String dir, String name) {
        this.url = url;
        this.file = new File(dir, name);
    }

    public void start() {
        new Thread(this::download, "UpdateAppTask").start();
    }

    private void download() {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx reply or a missing body is turned into an IOException, so it follows the
            // same logging path as a network error.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            String md5 = response.header("X-Md5");
            // contentLength is -1 when the server sends no length; total is then non-positive, and
            // every percent computed below is 0.
            int total = (int) response.body().contentLength();
            int current = 0;
            // Starting at -1 makes sure the first chunk posts an event, even at 0 percent.
            int lastPercent = -1;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    // An event is posted only when the whole percent changes. For example, total
                    // 1,000,000 and current 15,000 give 1, so at most about 101 events are posted
                    // rather than one per 8 KB read.
                    int percent = total > 0 ? (int) (current * 100L / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(current, total, md5);
                    }
                }
            }
            // The final event passes current as both values, so listeners see completion even when
            // the length was unknown.
            post(current, current, md5);
            SystemUtil.installApk(MucSdk.getContext(), file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("UpdateAppTask", "download failed: " + url, e);
        }
    }

    private void post(int current, int total, String md5) {
        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(current, total, file.getAbsolutePath(), md5));
    }
}
