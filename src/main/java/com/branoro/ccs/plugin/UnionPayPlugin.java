/*
 * Starts a payment through UPPayAssistEx for the "unionPay" action and answers later, when a
 * UnionPayResultEvent arrives over EventBus. The plugin registers on EventBus when Cordova
 * initializes it and unregisters on destroy. execute stores the callback that the event handler
 * later uses, and only the most recent call's callback is kept.
 */
package com.branoro.ccs.plugin;

import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.branoro.web.events.UnionPayResultEvent;
import com.unionpay.UPPayAssistEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayPlugin extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals("unionPay", action)) {
            this.callbackContext = callbackContext;
            JSONObject jsonObject = args.getJSONObject(0);
            // getJSONObject and getString throw a JSONException when the object or the tn field is
            // missing, and it propagates out of execute.
            String tn = jsonObject.getString("tn");
            UPPayAssistEx.startPay(cordova.getActivity(), null, null, tn, "00");
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnionPayResultEvent event) {
        try {
            // A null result throws on equalsIgnoreCase and is caught below, with no callback sent.
            String result = event.getResult();
            JSONObject jsonObject=new JSONObject();
            // Every outcome is sent as a success whose wechatPayretCode is 0, -1 or -2 for
            // success, fail or cancel. Any other result string sends an empty object, so the page
            // must inspect the code.
            if (result.equalsIgnoreCase("success")) {
                jsonObject.put("wechatPayretCode", 0);
                MLog.e("支付成功");
            } else if (result.equalsIgnoreCase("fail")) {
                jsonObject.put("wechatPayretCode", -1);
                MLog.e("支付失败");
            } else if (result.equalsIgnoreCase("cancel")) {
                jsonObject.put("wechatPayretCode", -2);
                MLog.e("用户取消了支付");
            }
            if (callbackContext != null) {
                callbackContext.success(jsonObject);
            }
        } catch (Exception e) {

        }
    }
}
