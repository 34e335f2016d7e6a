/*
 * Bridges user caching, IM login and logout, and entering a live room for JavaScript.
 * cacheUserInfo stores the user fields, writes the display name to MMKV and hands them to
 * IMManager. loginIM and logoutIM answer through PluginTIMCallBack, which maps the IM result to
 * the Cordova callback. enterRoom asks for the record-audio permission through the base class,
 * saves the access token to MMKV and launches LiveAVActivity by class name. When that activity
 * returns RESULT_OK, onActivityResult sends {"close":true} to the callback saved for that call.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.util.MMKVExtension;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.ccs.R;
import com.branoro.liteavlib.im.IMManager;
import com.branoro.web.WebAidlManger;
import com.tencent.imsdk.TIMCallBack;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播服务插件
 *
 */
@SuppressLint("CheckResult")
public class MXLiveStreamPlugin extends PermissionPlugin {
    /**
     * 存放userId
     */
    private String userId;
    /**
     * 存放用户头像url
     */
    private String userAvatar;
    /**
     * 存放部门名
     */
    private String dept;
    /**
     * 存放用户名，优先取该值为用户名
     */
    private String username;
    /**
     * 当前调用的回调
     */
    private CallbackContext mCallbackContext;
    /**
     * Adapts a TIMCallBack to one Cordova callback: onSuccess calls success, onError passes only
     * the message string and drops the numeric code.
     */
    static class PluginTIMCallBack implements TIMCallBack {
        private CallbackContext mCallbackContext;
        PluginTIMCallBack(CallbackContext callbackContext){
            mCallbackContext = callbackContext;
        }
        @Override
        public void onError(int i, String s) {
            mCallbackContext.error(s);
        }

        @Override
        public void onSuccess() {
           mCallbackContext.success();

        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "enterRoom")) {
            // Saved ahead of the action branches because onActivityResult needs the enterRoom
            // callback after the activity returns; other actions leave it unchanged.
            mCallbackContext = callbackContext;
        }
        if (TextUtils.equals(action, "cacheUserInfo")) {
            try {
                final JSONObject options = args.getJSONObject(0);
                userId = options.optString("userId");
                username = options.optString("userName");
                // optString yields an empty string for a missing userName, so the display name
                // falls back to userId.
                if(TextUtils.isEmpty(username)){
                    username = userId;
                }
                userAvatar = options.optString("userAvatar");
                dept = options.optString("dept");
                MMKVExtension.Companion.defaultMMKV().putString("LoginUserName",username);
                IMManager.getInstance().cacheUserInfo(userId, username, dept, "MideaSales", userAvatar);
                callbackContext.success();
            } catch (Exception e) {
                MLog.e("MXLiveStreamPlugin cacheUserInfo error:"+e.getMessage());
                // Any failure, such as a missing first argument, is answered with the number -1.
                callbackContext.error(-1);
            }

            return true;
        }else if(TextUtils.equals(action, "loginIM")){
            // Logs in with the user ID IMManager already holds, not with any argument of this
            // call.
            IMManager.getInstance().login(IMManager.getInstance().getUserID(), new PluginTIMCallBack(callbackContext));
            return true;
        }else if(TextUtils.equals(action, "logoutIM")){
            IMManager.getInstance().logout(new PluginTIMCallBack(callbackContext));
            return true;
        }else if(TextUtils.equals(action, "enterRoom")){
            String[] perms = new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };
            // A denied permission answers -1; the liveId is read only after the grant.
            requestPermissions(perms).subscribe(aBoolean -> {
                if(aBoolean){
                    String liveId = args.getString(0);
                    if (TextUtils.isEmpty(liveId)) {
                        callbackContext.error("liveId 不能为空");
                        return;
                    }
                    IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                    // The token is written to MMKV under "MucToken" before the live activity
                    // starts.
                    MMKVExtension.Companion.defaultMMKV().putString("MucToken", iApplication.getAccessToken());
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(cordova.getActivity(),"com.branoro.liteavlib.LiveAVActivity"));
                    intent.putExtra("liveId", liveId);
                    intent.putExtra("channel",ConnectApplication.getInstance().getResources().getString(R.string.LiveChannels));
                    cordova.setActivityResultCallback(this);
                    // FLAG_CLOSE is the request code that onActivityResult matches.
                    cordova.startActivityForResult(this,intent,FLAG_CLOSE);
                }else{
                    callbackContext.error(-1);
                }
            });

            return true;
        }

        return false;
    }

    private static final int FLAG_CLOSE = 0x86;
    private static final String TAG = MXLiveStreamPlugin.class.getSimpleName();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK replies; any other result code sends nothing to the enterRoom callback.
        if(FLAG_CLOSE == requestCode && resultCode == Activity.RESULT_OK){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("close",true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallbackContext.success(jsonObject);
        
        }

    }
}
