/*
 * Base activity for WeChat SDK callbacks. onCreate builds an IWXAPI with the subclass's appId,
 * registers it, and handles the launching intent. onNewIntent routes later intents through the
 * same handleIntent, where the SDK dispatches to this class's onReq or onResp.
 */
package com.branoro.connect.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.UUID

abstract class AbsWXEntryActivity:Activity(), IWXAPIEventHandler{
    /**
     * Assigned in onCreate; reading it any earlier throws.
     */
    protected lateinit var mWxApi: IWXAPI
    abstract val appId:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mWxApi= WXAPIFactory.createWXAPI(this, appId)
        mWxApi.registerApp(appId)
        handleIntent(intent)
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(intent)
        }
    }


    open fun handleIntent(intent: Intent) {
        mWxApi.handleIntent(intent, this)
    }


    /**
     * Strips the dashes from a random UUID, which yields a 32-character hex string.
     */
    protected fun getRandomStr(): String {
        var random = UUID.randomUUID().toString().replace("-", "")
        if (random.length > 32) {
            random = random.substring(0, 31)
        }
        return random
    }
}
