/*
 * Keeps one process-wide instance bound to the system DownloadManager. downloadFile enqueues a
 * request and returns the manager's download id. Callers keep that id to ask isValidDownloadId
 * whether the manager still knows the download, and to call queryDownloadStatus, which opens the
 * file once the manager reports success. Files are saved in the app's external files directory,
 * under Downloads.
 */
package com.branoro.map.sdk.bean;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads attachments that web modules ask for through the system DownloadManager, and opens a
 * finished one.
 */
public final class AttachmentBean {

    @SuppressLint("StaticFieldLeak")
    private static AttachmentBean instance;

    private final Context context;
    private final DownloadManager manager;

    private AttachmentBean(Context context) {
        // The application context is kept when there is one, so the static instance does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static synchronized AttachmentBean getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentBean(context);
        }
        return instance;
    }

    /** Starts a download of url into the app's download folder under fileName (fileType: MIME type). */
    public long downloadFile(String url, String fileName, String fileType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        if (fileType != null && !fileType.isEmpty()) {
            request.setMimeType(fileType);
        }
        return manager.enqueue(request);
    }

    /** The same from JSON {"url", "fileName", "fileType"}. */
    public long downloadFile(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // url is required: if it is missing, getString throws JSONException and the method
            // returns -1. A missing fileName or fileType becomes "", and an empty type is then
            // skipped by the MIME check.
            return downloadFile(o.getString("url"), o.optString("fileName"), o.optString("fileType"));
        } catch (JSONException e) {
            return -1;
        }
    }

    public boolean isValidDownloadId(long id) {
        // An id is valid when the manager still has a row for it, whatever its status; the cursor
        // is closed on return.
        try (Cursor c = manager.query(new DownloadManager.Query().setFilterById(id))) {
            return c != null && c.moveToFirst();
        }
    }

    /** Opens the download once it has finished. */
    public void queryDownloadStatus(long id) {
        int status;
        try (Cursor c = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        Uri uri = manager.getUriForDownloadedFile(id);
        if (status == DownloadManager.STATUS_SUCCESSFUL && uri != null) {
            // NEW_TASK is needed when starting from a non-activity context, and the read grant
            // lets the viewing app open the manager's content URI. If no app handles the type,
            // startActivity throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, manager.getMimeTypeForDownloadedFile(id))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
