package com.branoro.web.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.ccs.R;
import com.branoro.ccs.event.WXPayEvent;
import com.branoro.ccs.model.PaySDK;
import com.branoro.commonui.event.WalletPayResultEvent;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The wallet pages' payments in the main process: the pay channel of the wallet payment under way,
 * the e-card's pay page, a lucky-money payment's result (posted as WalletPayResultEvent), and
 * payment in the wx app, whose answer (a WXPayEvent from the wx callback activity) goes back to
 * the pages as the broadcast &lt;pkg&gt;.wxResultAction carrying the wx response's bundle.
 */
public class IWalletImpl extends IWallet.Stub {
    private final Context context;
    private PayChannelType payChannel;

    public IWalletImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void wxpay(String appid, String prepayid, String partnerid, String packageValue, String noncestr,
                      String timestamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.prepayId = prepayid;
        req.partnerId = partnerid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // The wx callback activity answers with the same app id.
        PaySDK.getInstance().setWeixinAppid(appid);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid, false);
        api.registerApp(appid);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        api.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXPayEvent event) {
        EventBus.getDefault().unregister(this);
        PayResp resp = new PayResp();
        resp.errCode = event.getErrCode();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = context.getPackageName();
        context.sendBroadcast(new Intent(pkg + ".wxResultAction").setPackage(pkg).putExtras(bundle));
    }

    @Override
    public void setPayChannel(PayChannelType type) {
        payChannel = type;
    }

    @Override
    public PayChannelType getPayChannel() {
        return payChannel;
    }

    @Override
    public String getPayEcardUrl() {
        return context.getString(R.string.wallet_ecard_pay_url);
    }

    @Override
    public void postPayEvent(String result) {
        WalletPayResultEvent event = new WalletPayResultEvent();
        event.setResult(result);
        EventBus.getDefault().post(event);
    }
}
