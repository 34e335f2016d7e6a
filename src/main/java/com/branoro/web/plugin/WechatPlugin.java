/*
 * Shares a WeChat mini program card from JavaScript through the Umeng share library. execute sends
 * the shareMiniProgram action to sharetoWechatApplet, which reads the card fields from the first
 * argument object and picks test or preview mode from miniprogramType. It gets the thumbnail
 * either by downloading an http URL with Glide or by decoding base64 text. Both paths end in one
 * of the share overloads, which scale the bitmap with ImageZipUtils, attach it and start the share
 * to WeChat.
 */
package com.branoro.web.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branoro.utils.ImageZipUtils;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatPlugin extends CordovaPlugin {
    IWXAPI api;
    WXMiniProgramObject shareMiniProgram;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        api = WXAPIFactory.createWXAPI(cordova.getActivity(), "app_id");
        shareMiniProgram = new WXMiniProgramObject();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A null callback or an empty action is refused before any action is matched.
        if(callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("shareMiniProgram")) {
            // sharetoWechatApplet answers the callback itself, with success or error.
            sharetoWechatApplet(args, callbackContext);
        }
        return false;
    }

    //小程序分享
    public boolean sharetoWechatApplet(JSONArray args, CallbackContext callbackContext) {
        ShareAction shareAction = new ShareAction(cordova.getActivity());
        UMMin minApp = null;
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            // optString turns a missing key into an empty string, so the card is still built
            // without it.
            String webpageUrl = jsonObject.optString("webpageUrl");
            String userName = jsonObject.optString("userName");
            String path = jsonObject.optString("path");//小程序的页面路径
            String title = jsonObject.optString("title");
            String description = jsonObject.optString("description");
            String thumbData = jsonObject.optString("thumbData");
            minApp = new UMMin(webpageUrl);
            // miniprogramType 1 calls Config.setMiniTest and 2 calls Config.setMiniPreView; 0 or a
            // missing value calls neither.
            if (jsonObject.optInt("miniprogramType", 0) == 1) {
                Config.setMiniTest();
            } else if (jsonObject.optInt("miniprogramType", 0) == 2) {
                Config.setMiniPreView();
            }
            minApp.setTitle(title);
            minApp.setDescription(description);
            minApp.setPath(path);
            minApp.setUserName(userName);
            // The anonymous Glide listener needs a final reference to the card.
            final UMMin finalMinApp = minApp;
            // Any value starting with "http", which includes "https", is downloaded to a file;
            // everything else, an empty string included, goes to the base64 overload.
            if (thumbData.startsWith("http")) {
                // downloadOnly().preload() fetches the file in the background, and the share
                // starts in onResourceReady, after success has already been sent below; if the
                // download fails, onLoadFailed starts no share.
                Glide.with(cordova.getActivity()).downloadOnly().load(thumbData).addListener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            share(finalMinApp,shareAction,resource);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).preload();
            } else {
                try {
                    share(finalMinApp,shareAction,thumbData);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Success means the share was started or scheduled, not that it finished.
            callbackContext.success();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-object first argument answers an error, with no share.
            callbackContext.error(e.getMessage());
            return false;
        }
    }

    public void share(UMMin umMin,ShareAction shareAction,File file) throws FileNotFoundException {
        // A missing file skips the thumbnail, but the card is still shared.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            umMin.setThumb(new UMImage(cordova.getActivity(), ImageZipUtils.Companion.imageZoom(bitmap)));
        }
        shareAction.withMedia(umMin);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAction.share();
    }
    public void share(UMMin umMin,ShareAction shareAction,String base64) throws FileNotFoundException {
        // Flag 0 is Base64.DEFAULT, and the decoded bytes must form an image for BitmapFactory to
        // return a bitmap.
        byte[] decodedBytes = Base64.decode(base64, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        umMin.setThumb(new UMImage(cordova.getActivity(), ImageZipUtils.Companion.imageZoom(bitmap)));
        shareAction.withMedia(umMin);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAction.share();
    }


}
