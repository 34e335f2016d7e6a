/* Stand-in for the uploadservice library (net.gotev:uploadservice 3.x, not served): the called members only.
 * A multipart/form-data POST of the files, sent with OkHttp on a background thread; progress, errors (after the
 * retries), completion and cancellation reach the delegate on the main thread. */
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class MultipartUploadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String serverUrl;
    private final String uploadId = UUID.randomUUID().toString();
    private final List<String[]> files = new ArrayList<>();
    private final Headers.Builder headers = new Headers.Builder();
    private int maxRetries;
    private UploadStatusDelegate delegate;
    private volatile boolean cancelled;
    private volatile Call call;

    public MultipartUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        if (serverUrl == null || !serverUrl.matches("(?i)https?://.+")) {
            throw new MalformedURLException("Invalid URL: " + serverUrl);
        }
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("File not found: " + path);
        }
        files.add(new String[]{path, parameterName});
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.add(name, value == null ? "" : value);
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    void cancel() {
        cancelled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    /** Starts the upload; returns its id. */
    public String startUpload() {
        UploadService.RUNNING.put(uploadId, this);
        new Thread(this::upload, "upload-" + uploadId).start();
        return uploadId;
    }

    private void upload() {
        UploadInfo info = new UploadInfo(uploadId);
        Exception failure = null;
        ServerResponse response = null;
        // A retry starts at once in this stub, with no wait between attempts, unlike the library,
        // which waits longer before each retry.
        for (int attempt = 0; attempt <= maxRetries && !cancelled; attempt++) {
            try {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] file : files) {
                    File f = new File(file[0]);
                    // Each file is sent as application/octet-stream in this stub, unlike the
                    // library, which detects the content type from the file.
                    body.addFormDataPart(file[1], f.getName(), RequestBody.create(MediaType.get("application/octet-stream"), f));
                }
                RequestBody counted = counting(body.build(), info);
                call = CLIENT.newCall(new Request.Builder().url(serverUrl).headers(headers.build()).post(counted).build());
                try (Response r = call.execute()) {
                    response = new ServerResponse(r.code(), r.body() == null ? "" : r.body().string());
                }
                if (response.getHttpCode() / 100 == 2) {
                    ServerResponse done = response;
                    finish(() -> delegate.onCompleted(context, info, done));
                    return;
                }
                failure = null;
            } catch (IOException e) {
                failure = e;
                response = null;
            }
        }
        ServerResponse last = response;
        Exception error = failure;
        if (cancelled) {
            finish(() -> delegate.onCancelled(context, info));
        } else {
            finish(() -> delegate.onError(context, info, last, error));
        }
    }

    private void finish(Runnable report) {
        UploadService.RUNNING.remove(uploadId);
        if (delegate != null) {
            MAIN.post(report);
        }
    }

    /** The body, reporting the bytes written so far to the delegate. */
    private RequestBody counting(RequestBody body, UploadInfo info) throws IOException {
        long total = body.contentLength();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        info.setBytes(written, total);
                        if (delegate != null) {
                            MAIN.post(() -> delegate.onProgress(context, info));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
