/*
 * Receives WeChat Pay responses and forwards them over EventBus. onCreate and onNewIntent hand the
 * incoming intent to an IWXAPI built with the app id that WXPayPlugin stored in PaySDK. The API
 * then calls back into onReq or onResp. A pay response becomes a WXPayEvent for WXPayPlugin.WXPay,
 * and the activity then finishes.
 */
package com.branoro.ccs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarezo.log.MLog;
import com.branoro.ccs.event.WXPayEvent;
import com.branoro.ccs.model.PaySDK;
import com.branoro.commonui.event.BaseEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信支付结果处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    private RelativeLayout mLayout;
    private TextView tvMoney;
    private TextView tvOrderNo;
    private TextView tvOrderTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from PaySDK, so the plugin must have set it before WeChat opens this
        // activity.
        api = WXAPIFactory.createWXAPI(this, PaySDK.getInstance().getWeixinAppid());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so this check prevents a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final BaseEvent event) {

    }

    @Override
    public void onReq(BaseReq req) {
        try {
            MLog.i("WXPayEntryActivity", "BaseReq-->test" + req.getType() + "--" + req.openId + "--" + req.transaction + "--" + req.checkArgs());
        } catch (Exception e) {
            MLog.i(e.getMessage());
        }
    }

    @Override
    public void onResp(BaseResp resp) {

        // A failure while building the log line is caught, so it cannot stop the result from being
        // posted.
        try {
            MLog.i("WXPayEntryActivity", "onResp-->test" + resp.errCode + "--" + resp.errStr + "--" + resp.openId + "--" + resp.transaction);
        } catch (Exception e) {
            MLog.i(e.getMessage());
        }
        // Only payment responses are posted and close the activity; other response types are just
        // logged and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("WXPayEntryActivity", "onResp-->test" + resp.errCode + "--" + resp.errStr + "--" + resp.openId + "--" + resp.transaction);
            // ERR_OK yields a WXPayEvent flagged true. Every other code, such as a user cancel,
            // yields false, and both events carry the raw code.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new WXPayEvent(true, resp.errCode));
            } else {
                EventBus.getDefault().post(new WXPayEvent(false, resp.errCode));
            }
            finish();
        }
    }

}
