/*
 * Handles the "icbcAliPay" Cordova action. It reads a JSON object from the first argument, builds
 * a ThirdPayReq from its tranData, merSignMsg and merCert, and hands the request to the payment
 * SDK's AliPayAPI. The SDK's result string goes back to the page as success. Any exception while
 * reading the arguments or starting payment shows a short toast and sends an error callback. Other
 * actions return false, so Cordova reports them as not handled.
 */
package com.branoro.ccs.plugin;

import android.text.TextUtils;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.ThirdPayReq;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.ccs.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICBCALIPayPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "icbcAliPay")) {
            try {
                // The value is reset to the resource string on every call, so an override from an
                // earlier call never carries over; a present, non-empty icbcPayIp then replaces
                // it.
                Constants.PAY_LIST_IP = cordova.getActivity().getString(R.string.icbc_ali_pay);
                // getJSONObject and getString throw when the object or a field is missing, and the
                // catch below turns that into the toast and error.
                JSONObject jsonObject = args.getJSONObject(0);
                String tranData = jsonObject.getString("tranData");
                String merSignMsg = jsonObject.getString("merSignMsg");
                String merCert = jsonObject.getString("merCert");
                if (jsonObject.has("icbcPayIp") && !TextUtils.isEmpty(jsonObject.getString("icbcPayIp"))) {
                    Constants.PAY_LIST_IP = jsonObject.getString("icbcPayIp");
                }
                ThirdPayReq req = new ThirdPayReq();
                req.setInterfaceName("ICBC_WAPB_THIRD");
                req.setInterfaceVersion("1.0.0.0");
                req.setTranData(tranData);
                req.setMerSignMsg(merSignMsg);
                req.setMerCert(merCert);
                req.setClientType("24");
                AliPayAPI.getInstance().doAliPay2(cordova.getActivity(), req, result -> callbackContext.success(result));
            } catch (Exception e) {
                MLog.e(e);
                ToastUtils.showShort(cordova.getActivity(), "参数错误");
                callbackContext.error("参数错误");
            }
            return true;
        }
        return false;
    }
}
