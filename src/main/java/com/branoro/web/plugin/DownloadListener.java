/*
 * Reacts to FileDownloader events for one download task. A loading dialog shows while the task is
 * pending and is hidden on pause, unknown length, error or completion. On completion the saved
 * file is shared to a WeChat chat before the Cordova callback gets its success. A missing file or
 * a download error answers "download failed" instead.
 */
package com.branoro.web.plugin;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.drarezo.util.MainThreadUtils;
import com.branoro.activity.ModuleWebActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;

import java.io.File;

class DownloadListener extends FileDownloadLargeFileListener {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    final MideaCommonPlugin plugin;
    final CallbackContext callbackContext;

    DownloadListener(MideaCommonPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        showLoading();
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        // A negative total means FileDownloader does not know the length, and then the dialog is
        // hidden at the first progress event. Known totals leave it up until pause, error or
        // completion.
        if (totalBytes < 0) {
            hideLoading();
        }
    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        hideLoading();

    }

    @Override
    protected void completed(BaseDownloadTask task) {
        hideLoading();
        File file = new File(task.getTargetFilePath());

        // Only an existing file is shared; otherwise the page gets the same error text as a failed
        // download.
        if (file.exists()) {
            final IWXAPI api = WXAPIFactory.createWXAPI(plugin.context, WECHAT_APP_ID);
            String uri = plugin.getFileUri(plugin.context, file);
            WXFileObject fileObj = new WXFileObject(uri);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = fileObj;
            msg.title = file.getName();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as text, tags the request so the SDK's reply can
            // be matched to it.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;//分享到微信会话或微信好友取决于该参数，WXSceneSession：会话
            api.sendReq(req);

            // Success is reported right after sendReq, without looking at its return value or the
            // share outcome.
            callbackContext.success();
        } else {
            callbackContext.error("download failed");
        }
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        hideLoading();
        callbackContext.error("download failed");
    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    /**
     * Both dialog helpers post to the UI thread through MainThreadUtils and cast the host activity
     * to ModuleWebActivity, so they only work while the plugin is hosted by that activity.
     */
    private void showLoading() {
        MainThreadUtils.runOnUiThread(() -> ((ModuleWebActivity) plugin.cordova.getActivity()).showLoading());
    }

    private void showProgress(String text) {


    }

    private void hideLoading() {
        MainThreadUtils.runOnUiThread(() -> ((ModuleWebActivity) plugin.cordova.getActivity()).hideTipsDialog());
    }
}
