/* Stand-in for the Umeng share SDK (not served): hands a share to the target app by intent
 * (ACTION_SEND to the target's package: a web page or mini program as text, an image as a file
 * through the app's FileProvider). The listener hears onStart, then onError when no target app
 * takes it, else the result from the target's handler. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private BaseMediaObject media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** The last media given is the one shared. */
    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getAppPackage());
            File file = media instanceof UMImage ? ((UMImage) media).asFile() : null;
            if (file != null) {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                String url = media instanceof UMWeb ? ((UMWeb) media).toUrl() : ((UMImage) media).toUrl();
                String text = TextUtils.isEmpty(media.getDescription()) ? url : media.getDescription() + "\n" + url;
                intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, media.getTitle()).putExtra(Intent.EXTRA_TEXT, text);
            }
            activity.startActivity(intent);
            UMShareAPI.get(activity).getHandler(platform).onHandedOff(platform, callback);
        } catch (ActivityNotFoundException | java.io.IOException | IllegalArgumentException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
        }
    }
}
