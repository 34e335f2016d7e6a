/* Stand-in for the Umeng share SDK (not served): the WeChat handler over the served WeChat
 * OpenSDK. A share handed to WeChat stays pending until WeChat's response comes back through
 * the wxapi entry activity to getWxEventHandler(). */
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMWXHandler extends UMSSOHandler {
    private IWXAPI wxApi;

    private final IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            UMShareListener listener = pending;
            SHARE_MEDIA media = pendingMedia;
            pending = null;
            if (listener == null || resp == null) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onResult(media);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel(media);
            } else {
                listener.onError(media, new Throwable(resp.errStr));
            }
        }
    };

    public void onCreate(Context context, PlatformConfig.Platform platform) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), platform == null ? null : platform.appId);
        }
    }

    /**
     * In this stub the share itself goes out by an ACTION_SEND intent, whereas Umeng's WeChat
     * handler sends it through the OpenSDK's sendReq.
     */
    @Override
    public void onHandedOff(SHARE_MEDIA media, UMShareListener listener) {
        pending = listener;
        pendingMedia = media;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public IWXAPIEventHandler getWxEventHandler() {
        return wxEventHandler;
    }
}
