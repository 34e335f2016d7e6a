/*
 * Builds its layout in code, then streams the course file over OkHttp on an io thread into a
 * sibling file ending in .part, renaming it to the target only after the last byte. Because
 * DownloadBean's lookup skips .part names, a partial file never counts as downloaded. Progress
 * percentages move to the main thread for the bar; completion sets 100 and the done text, any
 * failure the failed text. onDestroy disposes the stream and resets the shared shown flag.
 */
package com.branoro.course.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.model.CourseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a course file (extra "courseInfo") into the course store with a progress bar; while it is open,
 * the course plugin starts no other download screen.
 */
public class DownloadActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView status;
    /**
     * Stays null when no courseInfo was passed; disposed in onDestroy.
     */
    private Disposable download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CourseInfo info = (CourseInfo) getIntent().getSerializableExtra("courseInfo");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        status = new TextView(this);
        content.addView(name);
        content.addView(progressBar);
        content.addView(status);
        setContentView(content);
        // Without a courseInfo there is nothing to fetch, so only the failed text shows.
        if (info == null) {
            status.setText(R.string.course_download_failed);
            return;
        }
        name.setText(info.getFilename());
        status.setText(R.string.course_downloading);
        // getTarget keeps only the last path segment of fileID and filename, so the file lands
        // directly in course/<fileID>/.
        File target = DownloadBean.getInstance(this).getTarget(info.getFileID(), info.getFilename());
        download = Observable.<Integer>create(emitter -> {
            Request request = new Request.Builder().url(info.getUrl()).build();
            OkHttpClient client = new OkHttpClient();
            File part = new File(target.getParentFile(), target.getName() + ".part");
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // A non-success code or a missing body becomes an error before any directory
                    // or file is made.
                    throw new java.io.IOException("HTTP " + response.code());
                }
                target.getParentFile().mkdirs();
                long total = body.contentLength(), done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Percent of bytes so far: 500000 of 2000000 gives 25. The product is a
                        // long, so large files don't overflow. With an unknown length (-1) the bar
                        // stays at 0 until completion.
                        emitter.onNext(total > 0 ? (int) (done * 100 / total) : 0);
                    }
                }
                if (!part.renameTo(target)) {
                    throw new java.io.IOException("cannot keep " + target);
                }
            } catch (Exception e) {
                // After dispose nobody listens, so the error is dropped rather than handed to
                // RxJava's global handler.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                return;
            } finally {
                // After a successful rename the part file is gone and this does nothing; after a
                // failure it removes the partial bytes.
                part.delete();
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressBar::setProgress, e -> status.setText(R.string.course_download_failed), () -> {
                    progressBar.setProgress(100);
                    status.setText(R.string.course_downloaded);
                });
    }

    @Override
    protected void onDestroy() {
        if (download != null) {
            download.dispose();
        }
        // Resets the shared flag so the course plugin may start a download screen again.
        DownloadBean.getInstance(this).setDownloadActivityShown(false);
        super.onDestroy();
    }
}
