/* Stand-in for the uploadservice library (net.gotev:uploadservice 3.x, not served): the called members only. */
package net.gotev.uploadservice;

import java.util.Locale;

/** Where an upload stands. */
public class UploadInfo {
    private final String uploadId;
    private final long startTime = System.currentTimeMillis();
    private volatile long uploadedBytes;
    private volatile long totalBytes;

    UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }

    void setBytes(long uploaded, long total) {
        uploadedBytes = uploaded;
        totalBytes = total;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getProgressPercent() {
        return totalBytes <= 0 ? 0 : (int) (uploadedBytes * 100 / totalBytes);
    }

    private long elapsedMillis() {
        return Math.max(1, System.currentTimeMillis() - startTime);
    }

    public String getElapsedTimeString() {
        return String.format(Locale.US, "%d s", elapsedMillis() / 1000);
    }

    public String getUploadRateString() {
        return String.format(Locale.US, "%d kbit/s", uploadedBytes * 8 / elapsedMillis());
    }
}
