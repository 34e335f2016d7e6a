/*
 * Starts a WeChat Pay request from a Cordova call and reports the result back to the JavaScript
 * caller. execute reads the order fields from the first argument's pay_info object and stores the
 * app id in the PaySDK singleton. It then sends a PayReq through the WeChat API. Before sending,
 * it creates a WXPay listener that is registered with EventBus and observes the activity
 * lifecycle. WXPayEntryActivity later posts a WXPayEvent, which WXPay turns into the Cordova
 * success callback.
 */
package com.branoro.ccs.plugin;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import com.branoro.ccs.event.WXPayEvent;
import com.branoro.ccs.model.PaySDK;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayPlugin extends CordovaPlugin {

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Only the wxPay action is handled; any other action returns false, which Cordova treats as an
    // unknown action.
    if(TextUtils.equals("wxPay",action)) {
      // The listener is created and registered before the request is sent, so a subscriber already
      // exists when the result event is posted.
      WXPay wxPay = new WXPay(callbackContext);
      cordova.getActivity().getLifecycle().addObserver(wxPay);
      JSONObject jsonObject = args.getJSONObject(0);
      // A missing pay_info throws JSONException out of execute, while missing fields inside it
      // become empty strings through optString.
      JSONObject payInfo = jsonObject.getJSONObject("pay_info");
      String sign = payInfo.optString("sign");
      String timestamp = payInfo.optString("timestamp");
      String noncestr = payInfo.optString("noncestr");
      String partnerid = payInfo.optString("partnerid");
      String prepayid =payInfo.optString("prepayid");
      String packageValueStr = payInfo.optString("package");
      String wxappId = payInfo.optString("appid");

      PayReq req = new PayReq();
      req.appId = wxappId;
      req.prepayId = prepayid;
      req.partnerId = partnerid;
      req.packageValue = packageValueStr;
      req.nonceStr = noncestr;
      req.timeStamp = timestamp;
      req.sign = sign;

      // WXPayEntryActivity builds its own API instance from this stored app id, so it has to be
      // set before sendReq opens WeChat.
      PaySDK.getInstance().setWeixinAppid(wxappId);
      PaySDK.getInstance().setWxPay(true);

      IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), wxappId, false);
      String weixinAppsecret = PaySDK.getInstance().getWeixinAppSecret();
      if(!TextUtils.isEmpty(wxappId)&&!TextUtils.isEmpty(weixinAppsecret))
        api.registerApp(wxappId);
      api.sendReq(req);
      return true;
    }
 return false;
  }

  /**
   * Holds the Cordova callback for one payment; every WXPay that is registered when an event is
   * posted receives that event.
   */
  public static class WXPay implements LifecycleObserver {
    private CallbackContext callbackContext;

    WXPay(CallbackContext callbackContext) {
      this.callbackContext = callbackContext;
      EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXPayEvent event) {
      // Unregistering first means this listener answers only one payment result.
      EventBus.getDefault().unregister(this);
      //微信支付结果返回
      try {
        JSONObject jsonObject = new JSONObject();
        // Only the WeChat error code is returned, under wechatPayretCode, and it goes through
        // success whatever its value.
        jsonObject.put("wechatPayretCode",event.getErrCode());
        if(callbackContext!=null){
          callbackContext.success(jsonObject);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
      EventBus.getDefault().unregister(this);
    }
  }
}
