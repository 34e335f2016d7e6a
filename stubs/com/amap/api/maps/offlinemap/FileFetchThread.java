/* Stand-in for the map SDK's range fetcher (FileFetchThread, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import com.amap.api.mapcore.MapCoreConfig;
import com.amap.api.mapcore.util.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches bytes [startPos, endPos) of a URL with an HTTP range request into the same place of a file;
 * startPos moves on as bytes arrive. A failed or short request is tried again, up to 3 errors.
 */
class FileFetchThread extends Thread {
    private final String url;
    private final RandomAccessFile file;
    volatile long startPos;
    final long endPos;
    volatile boolean finished;
    private volatile boolean stopped;
    private volatile int errorCount;

    FileFetchThread(String url, String path, long startPos, long endPos, int index) throws IOException {
        super("FileFetchThread-" + index);
        this.url = url;
        this.startPos = startPos;
        this.endPos = endPos;
        file = new RandomAccessFile(path, "rw");
    }

    @Override
    public void run() {
        try {
            while (!stopped && startPos < endPos && errorCount <= 3) {
                try {
                    fetch();
                } catch (IOException e) {
                    ErrorReporter.report(e, "FileFetchThread", "fetch");
                }
                if (!stopped && startPos < endPos) {
                    errorCount++;
                    OfflineUtil.sleep(500);
                }
            }
            finished = startPos >= endPos;
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                ErrorReporter.report(e, "FileFetchThread", "close");
            }
        }
    }

    private void fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", MapCoreConfig.userAgent);
        connection.setRequestProperty("Range", "bytes=" + startPos + "-" + (endPos - 1));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("No range answer: " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (!stopped && startPos < endPos
                    && (n = in.read(buffer, 0, (int) Math.min(buffer.length, endPos - startPos))) != -1) {
                file.seek(startPos);
                file.write(buffer, 0, n);
                startPos += n;
            }
        } finally {
            connection.disconnect();
        }
    }

    int getErrorCount() {
        return errorCount;
    }

    void stopFetch() {
        stopped = true;
    }
}
