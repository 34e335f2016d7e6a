/*
 * Bridges web-page calls into the host app's wallet and payment features. execute dispatches on
 * the action name. It opens wallet pages, starts WeChat or Alipay payments through IWallet or
 * intents, and reports the results back to the page. Pending JavaScript callbacks are kept in
 * static fields (openH5WalletContext, payEcardContext, walletContextMap), so a later action such
 * as h5WalletResult or payResult can complete them across plugin instances. WeChat and Alipay
 * results arrive as broadcasts: the receiver is registered in pluginInitialize and unregistered in
 * onDestroy, and it answers queued callback IDs in the order the requests were made.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.branoro.commonui.event.WalletPayResultEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;
import com.branoro.web.WebAidlManger;
import com.branoro.web.events.WalletExitEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaWalletPlugin extends CordovaPlugin {


    /**
     * Callback of the latest openH5Wallet or payEcardWithOrderInfo request. h5WalletResult
     * completes and clears it; if another request arrives first, the new callback overwrites it.
     */
    private static CallbackContext openH5WalletContext;

    /**
     * Callback of the latest payEcard or payEcardUrl request. payResult completes it only while
     * the wallet's pay channel is Ecard, then clears it.
     */
    private static CallbackContext payEcardContext;

    /**
     * Maps each opened wallet URL, after any GET query is appended, to its callback, so
     * WalletExitWeb can answer the page whose URL matches a WalletExitEvent. Opening the same URL
     * twice keeps only the newer callback.
     */
    private static Map<String, CallbackContext> walletContextMap = new HashMap<>();

    /**
     * Request code checked in onActivityResult; only a RESULT_OK result carrying this code is
     * forwarded to the transfer screen.
     */
    private static final int FLAG_REQUEST_CODE_TRANSFER = 0;

    /**
     * One receiver per plugin instance; it holds the FIFO of callback IDs waiting for WeChat or
     * Alipay results.
     */
    private final WxBroadcastReceiver mWxBroadcastReceiver = new WxBroadcastReceiver(this);

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Both action names are prefixed with the app's package name, which onReceive rebuilds to
        // tell the two result types apart.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(cordova.getActivity().getPackageName() + ".wxResultAction");
        intentFilter.addAction(cordova.getActivity().getPackageName() + ".alipayResult");
        cordova.getActivity().registerReceiver(mWxBroadcastReceiver, intentFilter);
    }

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final Activity activity = cordova.getActivity();
        final Context context = activity.getBaseContext();

        // These legacy actions are still recognised, but they always fail the callback with a
        // fixed message.
        if (TextUtils.equals(action, "balance")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
        } else if (TextUtils.equals(action, "ecardBalance")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
        } else if (TextUtils.equals(action, "commonTrade")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
        } else if (TextUtils.equals(action, "ecardPage")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
        } else if (TextUtils.equals(action, "luckyMoneyPage")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
        } else if (action.equals("openH5Wallet")) {
            // With no arguments nothing is opened and the callback is never answered.
            if (args != null && args.length() > 0) {
                JSONObject opts = args.optJSONObject(0);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                //h5钱包链接地址
                String url = opts.optString("url");
                h5WalletInfo.setUrl(url);
                //请求方式
                h5WalletInfo.setMethod(opts.optString("method"));

                try {
                    String json = opts.optString("params");
                    // Parameters are encoded only when a method is set and the params JSON string
                    // is non-empty; otherwise the URL opens as given.
                    if (h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(json)) {
                        StringBuilder builder = new StringBuilder();
                        JSONObject obj = new JSONObject(json);
                        Iterator<String> iterator = obj.keys();
                        // Builds key=value& pairs, skipping empty keys and empty values, then
                        // strips the trailing ampersand. For example, {"a":"1","b":"","c":"x"}
                        // gives "a=1&c=x", and no usable pairs gives "".
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (TextUtils.isEmpty(key)) {
                                // 如果key为空，则跳出本次循环继续下次循环
                                continue;
                            }
                            String value = obj.optString(key);
                            if (!TextUtils.isEmpty(value)) {
                                builder.append(key);
                                builder.append("=");
                                builder.append(value);
                                builder.append("&");
                            }

                        }
                        String paramstr = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";

                        // The method match is case-insensitive. POST keeps the string as the
                        // request body, GET appends it after "?", and any other method drops the
                        // parameters.
                        if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post")) {
                            h5WalletInfo.setParams(paramstr);
                        } else if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get")) {
                            h5WalletInfo.setUrl(url + "?" + paramstr);
                        }
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                // Stored before the page starts so that h5WalletResult can answer it. The map key
                // is the final URL, which must equal the exit URL a WalletExitEvent later reports.
                openH5WalletContext = callbackContext;
                //保存当前钱包链接打开的callbackContext
                walletContextMap.put(h5WalletInfo.getUrl(), callbackContext);
                WebHelper.intent(context)
                        .h5WalletInfo(h5WalletInfo)
                        .from(From.WEB_WALLET).start();
            }
        } else if (action.equals("h5WalletResult")) {
            try {
                // Registers a one-shot EventBus listener tied to this activity's lifecycle; it
                // answers the walletContextMap callback once the wallet page reports its exit URL.
                cordova.getActivity().getLifecycle().addObserver(new WalletExitWeb(args));
                // Non-empty args deliver their first object as a success to the waiting opener;
                // empty args fail both the opener and this call.
                if (args != null && args.length() > 0) {
                    if (openH5WalletContext != null) {
                        openH5WalletContext.success(args.optJSONObject(0));
                    }
                    callbackContext.success();
                } else {
                    if (openH5WalletContext != null) {
                        openH5WalletContext.error("");
                    }
                    callbackContext.error("");
                }
                // Cleared in both branches so that a later result cannot answer the same opener
                // twice.
                openH5WalletContext = null;
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                MideaCommonListener listener = ((MideaCommonListener) cordova.getActivity());
                if (listener != null) {
                    listener.exit();
                }
            }
        } else if (action.equals("openAppLuckyMoney")) {
            /**
             *  开启钱包的红包界面
             */
            Intent intent = new Intent();
            // Launches the red-packet screen by explicit class name. Success is reported as soon
            // as the activity is started, not when it finishes.
            intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.luckymoney.activity.MainActivity"));
            activity.startActivity(intent);
            callbackContext.success();
        } else if (action.equals("openAppEcard")) {
            WebHelper.intent(activity)
                    .identifier("com.branoro.wallet.ecard")
                    .from(From.MAIN).start();
            callbackContext.success();
        } else if (action.equals("openAppTransfer")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
        } else if (action.equals("openAppReceipt")) {
            callbackContext.success();
            return false;
        } else if (action.equals("wechatPay")) {
            // getJSONObject and getString throw JSONException on a missing field, and that
            // exception propagates out of execute instead of failing the callback.
            JSONObject obj = args.getJSONObject(0);
            JSONObject paymentInfo = obj.getJSONObject("pay_info");

            String signString = paymentInfo.getString("sign");
            String timestamp = paymentInfo.getString("timestamp");
            String noncestr = paymentInfo.getString("noncestr");
            String partnerid = paymentInfo.getString("partnerid");
            String prepayid = paymentInfo.getString("prepayid");
            String packageString = paymentInfo.getString("package");
            String appid = paymentInfo.getString("appid");

            try {
                WebAidlManger.getInterface().getIWallet().wxpay(appid, prepayid, partnerid, packageString, noncestr, timestamp, signString);
                // The callback ID is queued only after the wallet accepted the request; the WeChat
                // result broadcast later takes it in FIFO order.
                mWxBroadcastReceiver.push(callbackContext.getCallbackId());
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
        } else if (action.endsWith("payEcard")
                || action.endsWith("payEcardUrl")) {

            try {

                String params = "";
                String url = "";
                // Marks the pay channel as Ecard so that the later payResult call routes its
                // outcome to payEcardContext.
                IWallet iWallet = WebAidlManger.getInterface().getIWallet();
                iWallet.setPayChannel(PayChannelType.Ecard);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setMethod("get");
                String tokenType = WebAidlManger.getInterface().getIApplication().getAccessToken();
                params = "accessToken=" + tokenType;
                // The amount is the first argument read as a long, or 0 if absent. For example,
                // token T and amount 100 give "accessToken=T&amount=100".
                params += "&amount=" + args.optLong(0);
                // payEcard uses the wallet's own pay URL, while payEcardUrl takes the URL from the
                // second argument.
                if (action.endsWith("payEcard")) {
                    url = iWallet.getPayEcardUrl();
                } else if (action.endsWith("payEcardUrl")) {
                    url = args.optString(1);
                    // the access token goes only to the wallet's own host
                    if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(iWallet.getPayEcardUrl()).getHost())) {
                        params = "amount=" + args.optLong(0);
                    }
                }
                // The parameters go in the query string when H5WalletInfo reports a GET request,
                // and in the request body otherwise.
                if (h5WalletInfo.isGetRequest()) {
                    h5WalletInfo.setUrl(url + "?" + params);
                } else {
                    h5WalletInfo.setUrl(url);
                    h5WalletInfo.setParams(params);
                }
                // Stored before the page starts. A second payEcard call before payResult replaces
                // this callback, and the first one is then never answered.
                payEcardContext = callbackContext;
                WebHelper.intent(context)
                        .h5WalletInfo(h5WalletInfo)
                        .from(From.WEB_WALLET).start();

            } catch (RemoteException re) {
                re.printStackTrace();
                callbackContext.error(re.getMessage());
            }
        } else if (action.endsWith("payEcardWithOrderInfo")) {
            if (args != null && args.length() > 0) {

                // The outcome comes back through h5WalletResult, which answers
                // openH5WalletContext.
                openH5WalletContext = callbackContext;
                String url = args.optString(0);
                WebHelper.intent(context)
                        .from(From.WEB).url(url).mideaPay(true).start();
            } else {
                // With no URL, any earlier pending opener is failed as well, though it is not
                // cleared here.
                if (openH5WalletContext != null)
                    openH5WalletContext.error("");
                callbackContext.error("空参数");
            }
        } else if (action.equals("payResult")) {
            IWallet iWallet = WebAidlManger.getInterface().getIWallet();
            try {
                // The JavaScript caller is acknowledged at once; the actual outcome is routed by
                // the channel the wallet recorded when payment started.
                callbackContext.success();
                switch (iWallet.getPayChannel()) {
                    // For LM the raw result string is handed to the wallet; for OTHER it is posted
                    // on EventBus as a WalletPayResultEvent.
                    case LM:
                        iWallet.postPayEvent(args.optString(0));
                        break;
                    case Ecard:
                        /* 来自电子卡的支付 */
                        if (payEcardContext != null) {

                            String payResultStr = args.optString(0);
                            // Parses the result JSON into PayResult. For example, {"result":"0"}
                            // succeeds, while {"result":"12","retinfo":"fail"} fails with
                            // "[12]fail". A missing or empty result string makes the parse return
                            // null, and the exception that follows lands in the catch below.
                            PayResult payResult = new Gson().fromJson(payResultStr, PayResult.class);
                            if (payResult.isSuccess()) {
                                payEcardContext.success();
                            } else {
                                //msg:[00000]msg
                                payEcardContext.error(String.format("[%s]%s", payResult.getResult(), payResult.getRetinfo()));
                            }
                            payEcardContext = null;
                        }
                        break;
                    case OTHER:
                        /* 来自其他渠道的支付 */
                        WalletPayResultEvent event = new WalletPayResultEvent();
                        event.setResult(args.optString(0));
                        EventBus.getDefault().post(event);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                if (payEcardContext != null) {
                    payEcardContext.error(e.getMessage());
                    payEcardContext = null;
                }
            } finally {
                // Always runs: the activity exits, and the pay channel is reset to null so the
                // next payResult is not routed to a stale channel.
                MideaCommonListener listener = ((MideaCommonListener) cordova.getActivity());
                if (listener != null) {
                    listener.exit();
                }
                try {
                    iWallet.setPayChannel(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        } else if ("alipayAuth".equals(action)) {
            try {
                // Implicit intent to a package-prefixed action; the answer comes back as the
                // alipayResult broadcast and is matched to the queued callback ID.
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".alipay.auth");
                intent.putExtra(
                        "query",
                        args.optString(0)
                );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                cordova.getActivity().startActivity(intent);
                // Queued only after startActivity succeeds, so a failed launch leaves no stale ID
                // at the head of the queue.
                mWxBroadcastReceiver.push(callbackContext.getCallbackId());
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
            // Returns here directly; the shared return true at the end of the method is reached
            // only by the earlier branches.
            return true;
        } else if ("aliPay".equals(action)) {
            try {
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".alipay.pay");
                // A missing first argument makes optJSONObject return null; the resulting
                // exception is caught below and reported as an error.
                intent.putExtra("payInfo", args.optJSONObject(0).optString("pay_info"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                cordova.getActivity().startActivity(intent);
                mWxBroadcastReceiver.push(callbackContext.getCallbackId());
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
            return true;
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Extras of the returned intent are copied onto a new explicit intent for the transfer
        // activity; all other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == FLAG_REQUEST_CODE_TRANSFER) {
            Intent data = new Intent();
            data.putExtras(intent);
            data.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.wallet.activity.TransferActivity_"));

            cordova.getActivity().startActivity(data);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in pluginInitialize; without it, the activity would keep a
        // receiver that references this destroyed plugin.
        if (mWxBroadcastReceiver != null) {
            cordova.getActivity().unregisterReceiver(mWxBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Waits for one WalletExitEvent and answers the callback stored under its exit URL with the
     * h5WalletResult arguments. It unregisters itself after the first event, or when its lifecycle
     * owner is destroyed.
     */
    public static class WalletExitWeb implements LifecycleObserver {

        private JSONArray args;

        public WalletExitWeb(JSONArray args) {
            this.args = args;
            // Because registration happens in the constructor, the listener is active as soon as
            // h5WalletResult creates it.
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WalletExitEvent event) {
            String exitUrl = event.getExitUrl();
            // An event with an empty or unknown exit URL leaves the map untouched but still ends
            // the subscription below.
            if (!TextUtils.isEmpty(exitUrl) && walletContextMap.containsKey(exitUrl)) {
                CallbackContext callbackContext = walletContextMap.get(exitUrl);
                if (args != null && args.length() > 0) {

                    if (callbackContext != null) {
                        callbackContext.success(args.optJSONObject(0));
                    }
                    args = null;
                } else {
                    if (callbackContext != null) {
                        callbackContext.error("");
                    }
                }
                walletContextMap.remove(exitUrl);
            }
            EventBus.getDefault().unregister(this);
        }

        /**
         * Runs if the activity is destroyed before any exit event arrives, so EventBus does not
         * keep this observer registered.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Routes WeChat and Alipay result broadcasts to JavaScript callbacks by building a
     * CallbackContext from a stored ID and the plugin's web view.
     */
    static class WxBroadcastReceiver extends BroadcastReceiver {

        private final CordovaPlugin mPlugin;
        /**
         * FIFO of pending callback IDs. Results are matched purely by order, so the n-th broadcast
         * answers the n-th queued request whatever its type.
         */
        private final Queue<String> mCallbackIdQueue = new LinkedList<>();

        WxBroadcastReceiver(CordovaPlugin plugin) {
            this.mPlugin = plugin;
        }

        public void push(String callbackId) {
            mCallbackIdQueue.add(callbackId);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // With nothing queued, the broadcast is ignored entirely, including the task move
            // below.
            String callbackId = mCallbackIdQueue.peek();
            if (TextUtils.isEmpty(callbackId)) {
                return;
            }
            String action = intent.getAction();

            // The head is removed before dispatch, so each handled broadcast consumes exactly one
            // queued ID, even when its command type gets no answer.
            mCallbackIdQueue.poll();

            if ((context.getPackageName() + ".wxResultAction").equals(action)) {
                // Integer.MIN_VALUE stands in for a missing error code; only 0 is treated as
                // success.
                int errCode = intent.getIntExtra("_wxapi_baseresp_errcode", Integer.MIN_VALUE);
                int command = intent.getIntExtra("_wxapi_command_type", 0);
                switch (command) {
                    case 16: {
                        if (errCode == 0) {
                            try {
                                // A success whose card-list extra is not valid JSON still
                                // succeeds, only without data.
                                JSONArray result = new JSONArray(intent.getStringExtra("_wxapi_choose_card_from_wx_card_list"));
                                new CallbackContext(callbackId, mPlugin.webView).success(result);
                            } catch (Exception exception) {
                                new CallbackContext(callbackId, mPlugin.webView).success();
                            }
                        } else {
                            new CallbackContext(callbackId, mPlugin.webView).error(errCode);
                        }
                    }
                    break;
                    case 5:
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("wechatPayretCode", errCode);
                        } catch (JSONException jsonException) {
                            // no-op
                        }
                        // Always reported as a success; the page reads the outcome from
                        // wechatPayretCode, for example {"wechatPayretCode":0}.
                        new CallbackContext(callbackId, mPlugin.webView).success(jsonObject);
                        break;
                    // Other command types answer nothing, even though their ID has already been
                    // consumed.
                    default:
                }
            } else if ((context.getPackageName() + ".alipayResult").equals(action)) {
                // The result extra is cast to a String map, and its entries become the JSON object
                // returned to the page.
                Map<String, String> mResult = (Map<String, String>) intent.getSerializableExtra("result");
                if (mResult != null) {
                    new CallbackContext(callbackId, mPlugin.webView).success(new JSONObject(mResult));
                } else {
                    new CallbackContext(callbackId, mPlugin.webView).error("result is null");
                }
            }

            // 将当前任务移动到最前
            ActivityManager mActivityManager = (ActivityManager) mPlugin.cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // Brings the plugin activity's task to the front with no transition animation, but
            // only when the app has at least one task.
            if (mActivityManager != null && !mActivityManager.getAppTasks().isEmpty()) {
                mActivityManager.moveTaskToFront(mPlugin.cordova.getActivity().getTaskId(), 0);
                mPlugin.cordova.getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Gson target for payResult's JSON; its field names must match the keys result and retinfo.
     */
    public class PayResult {

        private String result;
        private String retinfo;

        public boolean isSuccess() {
            // Success only when result is exactly the string "0"; a missing result counts as a
            // failure.
            return TextUtils.equals(result, "0");
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }


        public String getRetinfo() {
            return retinfo;
        }

        public void setRetinfo(String retinfo) {
            this.retinfo = retinfo;
        }
    }

}
