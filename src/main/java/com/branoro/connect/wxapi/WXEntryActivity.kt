/*
 * Concrete WeChat entry activity. Each intent is first offered to Umeng's plugin and then parsed
 * by the base class, which calls back into onResp. Pay responses become a WXPayEvent posted on the
 * default EventBus, and the activity finishes after every non-null response.
 */
package com.branoro.connect.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.branoro.ccs.event.WXPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : AbsWXEntryActivity() {
    private val mUmengWxPlugin =  UmengWxPlugin(this)
    override val appId = "YOUR_WECHAT_APP_ID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun handleIntent(intent: Intent) {
        // Plugin failures are swallowed so that the base class still gets to handle the intent.
        try {
            mUmengWxPlugin.onCreate(intent)
        } catch (e: Exception) {
        }
        super.handleIntent(intent)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null response throws NullPointerException, so finish is not reached in that case.
        if (resp == null) {
            throw NullPointerException()
        }
        when(resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX->{
                Log.d("WXPayEntryActivity", "onResp-->test"+resp.errCode+"--"+resp.errStr+"--"+resp.openId+"--"+resp.transaction);
                var errorCode=resp.errCode
                // errCode 0 posts a success event. Any other value, for example -2, posts a
                // failure event that carries the same code for subscribers.
                if(errorCode==0){
                    EventBus.getDefault().post(WXPayEvent(true,errorCode))
                }else{
                    EventBus.getDefault().post(WXPayEvent(false,errorCode))
                }
            }
        }
        finish()
    }
}
