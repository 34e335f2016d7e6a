/*
 * Forwards WeChat callbacks to Umeng's WeChat share handler. onCreate fetches that handler,
 * initialises it with Umeng's WeChat platform config, and lets its IWXAPI parse the intent with
 * this object as the event handler. onReq and onResp then pass through to Umeng's own event
 * handler. onCreate must run first, because until then the handler is null and both forwards do
 * nothing.
 */
package com.branoro.connect.wxapi

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.handler.UMWXHandler

class UmengWxPlugin(context: Context) : ContextWrapper(context), IWXAPIEventHandler {
    private var mUmengWXHandler: UMWXHandler? = null
    fun onCreate(intent: Intent) {
        // The non-null cast throws if Umeng returns null or a different handler type.
        mUmengWXHandler = UMShareAPI.get(applicationContext)
                .getHandler(SHARE_MEDIA.WEIXIN) as UMWXHandler
        mUmengWXHandler?.onCreate(applicationContext, PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN))
        mUmengWXHandler?.wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        mUmengWXHandler?.wxEventHandler?.onReq(req)
    }

    override fun onResp(resp: BaseResp?) {
        mUmengWXHandler?.wxEventHandler?.onResp(resp)
    }
}
