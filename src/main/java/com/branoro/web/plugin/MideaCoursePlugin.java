/*
 * Opens course screens for a Cordova web page. One action launches the download screen for a
 * course described in JSON. The other plays video or audio in the app player and shows any other
 * file in a web view, preferring a copy that is already downloaded. DownloadBean, fetched on each
 * call, holds the download-screen flag and the local file lookups. Neither action answers the
 * callback, and execute returns true for every action, known or not.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.model.CourseInfo;
import com.branoro.course.ui.DownloadActivity;
import com.branoro.course.ui.VideoPlayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaCoursePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        DownloadBean instance = DownloadBean.getInstance(activity);
        switch (action) {
            //下载资料
            case "courseDownLoad":
                // The shown flag is set before launching, so repeated calls do not stack download
                // screens. This method never clears it.
                if (!instance.isDownloadActivityShown()) {
                    instance.setDownloadActivityShown(true);
                    // Gson maps the JSON string in args[0] onto CourseInfo, which travels to
                    // DownloadActivity as an intent extra.
                    CourseInfo courseInfo = new Gson().fromJson(args.optString(0), CourseInfo.class);
                    Intent intent = new Intent(activity, DownloadActivity.class);
                    intent.putExtra("courseInfo", courseInfo);
                    activity.startActivity(intent);
                }
                break;

            //在线观看课程视频/文档
            case "coursePlayerOnline":
                try {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String fileID = jsonObject.optString("fileID");
                    String url = jsonObject.optString("url");
                    String videoType = jsonObject.optString("type");
                    String filename = jsonObject.optString("filename");
                    // The type is lowercased so matching ignores case; "Video/MP4" becomes
                    // "video/mp4" and contains "video". An empty or missing type matches neither
                    // word and goes to the web branch.
                    videoType = TextUtils.isEmpty(videoType) ? "" : videoType.toLowerCase();
                    if (videoType.contains("video") || videoType.contains("audio")) {
                        Intent videoPlayIntent = new Intent(activity, VideoPlayActivity.class);
                        // A file already downloaded under fileID plays from its local path,
                        // otherwise from the given url.
                        String videoUrl = instance.exitCourseFile(fileID) ? instance.getFilePath(fileID) : url;
                        videoPlayIntent.putExtra(VideoPlayActivity.EXTRA_URL, videoUrl);
                        activity.startActivity(videoPlayIntent);
                    } else {
                        String localUrl = instance.getLocalUrl(fileID);
                        //先检测是否下载过此文件，如果下载过用本地路径打开，否则用网络地址打开
                        String realUrl = TextUtils.isEmpty(localUrl) ? url : localUrl;
                        WebHelper.intent(activity).from(From.WEB).title(filename).url(realUrl).start();
                    }
                } catch (Exception e) {
                    // Failures, such as args[0] not being a JSON object, are only logged, and the
                    // page gets no reply.
                    MLog.e(e.getMessage());
                }
                break;
        }
        return true;
    }
}
