/*
 * Handles the "pay" action by parsing the first argument as JSON text and dispatching on its type
 * field. Type 0 pays through PayNoActivity.payForItem with the given method and param, and type 1
 * opens PayActivity with param. Both paths report the SDK's tranCode as success or error through
 * the same callback. Other actions return false.
 */
package com.branoro.ccs.plugin;

import android.text.TextUtils;

import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.PayNoActivity;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.utils.OrderResultCallBack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICBCJFTPayPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals("pay", action)) {
            // optString also returns the text of a nested object, so either a JSON string or an
            // object works. A missing argument gives an empty string, and parsing that throws a
            // JSONException out of execute.
            JSONObject jsonObject = new JSONObject(args.optString(0));
            int type = jsonObject.optInt("type");
            String param = jsonObject.optString("param");
            String method = jsonObject.optString("method");
            // method is required even for type 1, which never passes it on.
            if (TextUtils.isEmpty(param) || TextUtils.isEmpty(method)) {
                callbackContext.error("参数有误");
                return true;
            }
            // A missing type reads as 0. Any value other than 0 or 1 starts nothing and sends no
            // callback, yet the action is still reported as handled.
            if (type == 0) {
                PayNoActivity.payForItem(method, cordova.getActivity(), param, new OrderResultCallBack() {
                    @Override
                    public void onSuccess(PayResultVO payResultVO) {
                        callbackContext.success(payResultVO.tranCode);
                    }

                    @Override
                    public void onError(PayResultVO payResultVO) {
                        callbackContext.error(payResultVO.tranCode);
                    }

                });
            } else if (type == 1) {
                PayActivity.openPayActivity(cordova.getActivity(), param, new OrderResultCallBack() {
                    @Override
                    public void onSuccess(PayResultVO payResultVO) {
                        // On the type 1 path, the pay screen is closed only after a success; on
                        // error it stays open.
                        callbackContext.success(payResultVO.tranCode);
                        //处理完成后关闭支付页面
                        PayActivity.finishPayActivity();
                    }

                    @Override
                    public void onError(PayResultVO payResultVO) {
                        callbackContext.error(payResultVO.tranCode);
                    }
                });
            }
            return true;
        }
        return false;
    }
}
