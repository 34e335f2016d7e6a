/* Stand-in for the uploadservice library (net.gotev:uploadservice 3.x, not served): the called members only. */
package net.gotev.uploadservice;

import android.content.Context;

/** Hears how an upload goes; called on the main thread. */
public interface UploadStatusDelegate {
    void onProgress(Context context, UploadInfo uploadInfo);

    void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

    void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(Context context, UploadInfo uploadInfo);
}
