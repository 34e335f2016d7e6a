/*
 * Exposes file choosing, multipart upload, status query and cancel to Cordova JavaScript through
 * execute. An upload call stores its callback and fills upLoadMap with paths. The paths come from
 * the options or, when isChoiceLocalFile is set, from FilePickerActivity via onActivityResult.
 * uploadMultipart then starts one request per path with the shared status delegate; it and the
 * delegate record state in maps keyed by path and upload ID, which query reads and cancel uses to
 * find IDs. Errors and completions go back to the newest upload callback as kept results, while
 * chooseFile returns one picked URI string through mCallbackContext after storage permission is
 * granted.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.web.WebAidlManger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传插Cordova插件
 */
public class MCFileTransferPlugin extends CordovaPlugin {
    /**
     * 权限申请结果回调
     */
    interface RequestPermissionsCallback {
        /**
         * Receives the flag emitted by the permission stream, which is true only when every
         * requested permission was granted.
         */
        void onResult(Boolean b);
    }
    /**
     * Request code for the system chooser; the FilePickerActivity launch uses the literal 1, and
     * onActivityResult tells the two flows apart by these codes.
     */
    private static final int FILE_REQUEST_CODE = 2;
    /**
     * 上传状态 - 等待
     */
    private static final String STATUS_WAITING = "waiting";
    /**
     * 上传状态 - 进行中
     */
    private static final String STATUS_UPLOADING = "uploading";
    /**
     * 上传状态 - 出错
     */
    private static final String STATUS_ERROR = "error";
    /**
     * 上传状态 - 完成
     */
    private static final String STATUS_FINISH = "finish";
    /**
     * 上传状态 - 取消
     */
    private static final String STATUS_CANCELED = "canceled";
    /**
     * 上传结果通知CallBack
     */
    private CallbackContext uploadCallback;
    /**
     * 文件选择返回通知CallBack
     */
    private CallbackContext mCallbackContext;
    /**
     * 是否选择本地文件
     */
    private boolean isChoiceLocalFile = false;
    /**
     * 上传地址
     */
    private String upLoadUrl;
    /**
     * 文件URL Map 上传参数名
     */
    private Map<String, String> upLoadMap = new HashMap<>();
    /**
     * 文件URL Map 上传ID
     * 文件Path UploadId
     */
    private Map<String, String> pathUploadIdMap = new HashMap<>();
    /**
     * 上传ID UploadInfo
     */
    private Map<String, UploadInfo> uploadIdUploadInfoMap = new HashMap<>();
    /**
     * 上传ID 上传状态
     */
    private Map<String, String> uploadIdStatusMap = new HashMap<>();
    /**
     * 文件上传状态代理
     */
    private UploadStatusDelegate uploadStatusDelegate;

    /**
     * Dispatches on action; every handled action returns true even when it replies with an error,
     * and an unknown action returns false so Cordova reports it as invalid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "chooseFile":
                // Storage permission is requested first; the chooser is launched only from the
                // subscriber when the grant is true, and a stream error is only logged with
                // MLog.e.
                RxPermissionsUtils.request(cordova.getActivity().getBaseContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
                                try{
                                    // Stored before launching so onActivityResult can answer this
                                    // call, and registering the plugin as result callback routes
                                    // the chooser result back here.
                                    mCallbackContext = callbackContext;
                                    cordova.setActivityResultCallback(this);
                                    cordova.startActivityForResult(this, Intent.createChooser(intent, "Choose File"), FILE_REQUEST_CODE);
                                }catch(ActivityNotFoundException ex) {
                                    // No app can handle ACTION_GET_CONTENT, so the call fails with
                                    // an empty message.
                                    callbackContext.error("");
                                }
                            } else {
                                callbackContext.error("");
                            }
                        }, MLog::e);
                return true;
            case "upload":
                try {
                    // Each upload call replaces the result callback and clears the path map, so
                    // paths from a previous call are not uploaded again.
                    uploadCallback = callbackContext;
                    upLoadMap.clear();
                    JSONObject options = args.getJSONObject(0);
                    // isChoiceLocalFile and upLoadUrl keep their values from an earlier call when
                    // the options omit them.
                    if (options.has("isChoiceLocalFile")) {
                        isChoiceLocalFile = options.getBoolean("isChoiceLocalFile");
                    }
                    if (options.has("url")) {
                        upLoadUrl = options.optString("url");
                    }
                    if (options.has("files")) {
                        JSONArray files = options.optJSONArray("files");
                        for (int i = 0; i < files.length(); i++) {
                            // Every path gets the multipart part name "file"; duplicate paths
                            // collapse into one map entry and so one upload.
                            upLoadMap.put(files.optString(i), "file");
                        }
                    }
                    // With local choice the upload is deferred: the picker result adds its paths
                    // to upLoadMap and onActivityResult starts the upload with the stored URL.
                    if (isChoiceLocalFile) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionsCallback() {
                            @Override
                            public void onResult(Boolean b) {
                                if (b) {
                                    cordova.setActivityResultCallback(MCFileTransferPlugin.this);
                                    // Request code 1 is the picker code checked in
                                    // onActivityResult.
                                    cordova.startActivityForResult(MCFileTransferPlugin.this, new Intent(cordova.getActivity(), FilePickerActivity.class),
                                            1);
                                } else {
                                    ToastUtils.showShort(cordova.getActivity(), "Access to media permission denied");
                                    callbackContext.error("Access to media permission denied");
                                }
                            }
                        });
                    } else {
                        uploadMultipart(cordova.getActivity(), upLoadUrl, upLoadMap, getUploadStatusDelegate());
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing failures, such as a missing first argument, reply with the exception
                    // message.
                    callbackContext.error(e.getMessage());
                }
                return true;
            case "query":
                try {
                    // Builds one entry per upload: first those with progress info from the
                    // delegate, then those known only by status.
                    JSONArray array = new JSONArray();
                    //上传中的文件 - 获取status / 状态和进度
                    for (String uploadId : uploadIdUploadInfoMap.keySet()) {
                        JSONObject jsonObject = new JSONObject();
                        UploadInfo uploadInfo= uploadIdUploadInfoMap.get(uploadId);
                        // process is the percentage as text, e.g. 42 becomes "42%"; file is null
                        // when the ID no longer has a path in pathUploadIdMap.
                        jsonObject.put("process", uploadInfo.getProgressPercent() + "%");
                        jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
                        jsonObject.put("state", uploadIdStatusMap.get(uploadInfo.getUploadId()));
                        array.put(jsonObject);
                    }
                    //没有进度信息的文件只返回状态
                    for (String uploadId : uploadIdStatusMap.keySet()) {
                        // Covers IDs that never got a delegate callback, such as uploads still
                        // waiting and missing files recorded under a synthetic negative ID in
                        // uploadMultipart.
                        if (!uploadIdUploadInfoMap.keySet().contains(uploadId)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("file", getFilePathByUploadId(uploadId));
                            jsonObject.put("state", uploadIdStatusMap.get(uploadId));
                            array.put(jsonObject);
                        }
                    }
                    callbackContext.success(array);
                }catch (Exception e){
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                return true;
            case "cancel":
                try {
                   //取消全部
                   if (args.length() == 0) {
                       // An empty argument array stops every upload in the service.
                       UploadService.stopAllUploads();
                       callbackContext.success();
                   } else {
                        // Otherwise the first argument's files array lists paths; each is mapped
                        // to its upload ID and paths without one are skipped.
                        JSONArray files = args.getJSONObject(0).optJSONArray("files");
                        for (int i = 0; i < files.length(); i++) {
                            String uploadId = pathUploadIdMap.get(files.optString(i));
                            if (!TextUtils.isEmpty(uploadId)) {
                                UploadService.stopUpload(uploadId);
                                // After removal, later query entries and delegate results for that
                                // ID carry no file path; the status turns canceled only when the
                                // delegate's onCancelled runs.
                                pathUploadIdMap.remove(files.optString(i));
                            }
                        }
                        callbackContext.success();
                   }
                }catch (Exception e){
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                return true;
        }

        return false;
    }

    /**
     * Creates the delegate once and reuses it for every upload, so all callbacks write into the
     * same maps.
     */
    private UploadStatusDelegate getUploadStatusDelegate() {
        if (uploadStatusDelegate == null) {
            uploadStatusDelegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    // Progress only updates the maps read by query; nothing is sent to JavaScript.
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_UPLOADING);
                }
                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    MLog.e("MCFileTransfer onError:"+uploadInfo.getUploadId()+","+uploadInfo.getUploadRateString()+","+uploadInfo.getProgressPercent()+"%");
                    if (serverResponse != null) {
                        MLog.e("MCFileTransfer onError response:"+serverResponse.getBodyAsString());
                    }
                    if (exception != null) {
                        MLog.e("MCFileTransfer onError Exception:"+exception.getMessage());
                    }
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    // Errors are reported as kept ERROR results so the upload callback can receive
                    // one per file.
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_ERROR);
                    if (uploadCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
                            if (serverResponse != null) {
                                jsonObject.put("error", serverResponse.getBodyAsString());
                            }
                            // When both are present, the exception message replaces the response
                            // body under error.
                            if (exception != null) {
                                jsonObject.put("error", exception.getMessage());
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR,jsonObject);
                        // Keeping the callback lets results for later files reach the same
                        // JavaScript callback.
                        result.setKeepCallback(true);
                        uploadCallback.sendPluginResult(result);
                    }

                }
                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    MLog.i("MCFileTransfer onCompleted:"+uploadInfo.getUploadId()+","+uploadInfo.getUploadRateString()+","+uploadInfo.getElapsedTimeString());
                    MLog.i("MCFileTransfer onCompleted response:" + serverResponse.getBodyAsString());
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_FINISH);
                    if (uploadCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
                            // callback carries the server response body for the finished file.
                            jsonObject.put("callback", serverResponse.getBodyAsString());
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginResult result = new PluginResult(PluginResult.Status.OK,jsonObject);
                        result.setKeepCallback(true);
                        uploadCallback.sendPluginResult(result);
                    }
                }
                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    MLog.i("MCFileTransfer onCancelled"+uploadInfo.getUploadId()+","+uploadInfo.getUploadRateString()+","+uploadInfo.getElapsedTimeString());
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    // Cancellations only update the maps and send nothing to the upload callback.
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_CANCELED);
                }
            };
        }
        return uploadStatusDelegate;
    }

    /**
     * Starts one multipart request per map entry, using the map value as the part name; a failure
     * for one path is reported and the loop continues with the next.
     */
    public void uploadMultipart(final Context context,String serverUrl,Map<String,String> files,UploadStatusDelegate statusDelegate) throws MalformedURLException {
        for (String url : files.keySet()) {
            try {
                String filetype = files.get(url);
                MultipartUploadRequest request = new MultipartUploadRequest(context, serverUrl);
                String fileUrl = url.replaceFirst("file://","");
                if(fileUrl.startsWith("content:")){
                    fileUrl = getAbsoluteImagePath(context, Uri.parse(fileUrl));
                }
                if (fileUrl.contains("?")) {
                    fileUrl = fileUrl.substring(0,fileUrl.lastIndexOf("?"));
                }
                File file = new File(fileUrl);
                if (!file.exists()) {
                    // A missing absolute path fails without a request; other missing paths go on
                    // to the request builder, and any exception there is reported by the catch
                    // below.
                    if (fileUrl.startsWith("/")) {
                        // The synthetic ID is the negated hash of the original URL, e.g. hash
                        // 12345 gives "-12345", so query and getFilePathByUploadId can still
                        // report this path.
                        String uploadId = "" + url.hashCode() * -1;
                        pathUploadIdMap.put(url, uploadId);
                        uploadIdStatusMap.put(uploadId, STATUS_ERROR);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("file", url);
                            jsonObject.put("error", "文件不存在!");
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR, jsonObject);
                        result.setKeepCallback(true);
                        uploadCallback.sendPluginResult(result);
                        continue;
                    }
                }
                // The request sends the access token header from the host application interface
                // and retries up to two times; startUpload returns the ID used as key in both
                // maps.
                String uploadId = request
                        .addFileToUpload(fileUrl,filetype)
                        .addHeader("accessToken", WebAidlManger.getInterface().getIApplication().getAccessToken())
                        .setMaxRetries(2)
                        .setDelegate(statusDelegate)
                        .startUpload();
                // Waiting is set only when no status exists, so a status the delegate already
                // wrote is kept.
                if (!uploadIdStatusMap.containsKey(uploadId)){
                    uploadIdStatusMap.put(uploadId, STATUS_WAITING);
                }
                // Keyed by the URL as given, not the normalized path, so cancel arguments and
                // reported file values use the caller's strings.
                pathUploadIdMap.put(url, uploadId);
            }catch (Exception e) {
                if (uploadCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("file", url);
                        jsonObject.put("error", e.getMessage());
                    }catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR,jsonObject);
                    result.setKeepCallback(true);
                    uploadCallback.sendPluginResult(result);
                }
                Log.e("AndroidUploadService",e.getMessage(),e);
            }
        }
    }

    /**
     * 获取文件地址
     * @param uploadId
     * @return
     */
    public String getFilePathByUploadId(String uploadId) {
        // Linear scan over all paths; returns the first path mapped to the ID, or null when none
        // matches, e.g. after cancel removed it.
        for (String url : pathUploadIdMap.keySet()) {
            if (TextUtils.equals(pathUploadIdMap.get(url), uploadId)) {
                return url;
            }
        }
        return null;
    }

    /**
     * 查询Uri对应的文件路径，查询失败时返回Uri的路径
     */
    public String getAbsoluteImagePath(Context context, Uri uri) {
        // Reads the media DATA column; loadInBackground runs the query synchronously on the
        // calling thread.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A null cursor or a failed read throws here and falls through to returning the URI's
            // own path.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 carries the picker's "data" string list; the paths join upLoadMap, which still
        // holds any files from the upload options, and all of them are uploaded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> files = data.getStringArrayListExtra("data");
            for (String path : files) {
                upLoadMap.put(path, "file");
            }
            try {
                uploadMultipart(cordova.getActivity(), upLoadUrl, upLoadMap, getUploadStatusDelegate());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }else if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String data1 = uri.toString();
            mCallbackContext.success(data1);
        }else if (requestCode == FILE_REQUEST_CODE && mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    /**
     * 权限申请
     * @param permissions
     * @param callback
     */
    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback) {
        // The permission request starts on the UI thread and its result is observed on the main
        // thread, so the callback can launch an activity; on a stream error the callback is not
        // called.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RxPermissions(cordova.getActivity())
                        .request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (callback != null) {
                                    callback.onResult(aBoolean);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });

    }
}
