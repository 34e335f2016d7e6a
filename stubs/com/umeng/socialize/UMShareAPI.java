/* Stand-in for the Umeng share SDK (not served): hands out the per-target handlers. */
package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;
import com.umeng.socialize.handler.UMWXHandler;

public final class UMShareAPI {
    private static UMShareAPI instance;
    private final UMWXHandler wxHandler = new UMWXHandler();
    private final UMSSOHandler otherHandler = new UMSSOHandler();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Every target but WeChat shares one plain handler in this stub, whereas Umeng's SDK keeps a
     * separate handler for each platform.
     */
    public UMSSOHandler getHandler(SHARE_MEDIA media) {
        return media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE ? wxHandler : otherHandler;
    }
}
