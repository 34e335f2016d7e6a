/*
 * Dispatches a set of Cordova actions for the host app: moving to login or logout, fetching policy
 * articles and the unread message total through RestBean, posting EventBus events, and setting a
 * role type. It also launches camera-based ID card, bank card and liveness screens after a camera
 * permission check. Screens started for a result come back through onActivityResult, which matches
 * the request code (100, 101 or 102) and answers through mCallbackContext. That field is
 * overwritten by every execute call, so no other action should run between starting a screen and
 * its result, or the result goes to that later callback. Unknown actions return false.
 */
package com.branoro.ccs.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.msg_center.CcsContext;
import com.drarezo.msg_center.MsgCenterActivity;
import com.drarezo.msg_center.rest.Notification;
import com.drarezo.msg_center.rest.RestBean;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.rx.Retry;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.PushUtil;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.web.events.OpenWebviewEvent;
import com.branoro.web.plugin.MideaFinancePlugin;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaCcsPlugin extends CordovaPlugin {

    /**
     * Set at the start of every execute call and read later by onActivityResult; liveness results
     * are delivered only when it is non-null.
     */
    private CallbackContext mCallbackContext;
    /**
     * Preference key under "ccs_pref" that caches the last fetched unread total; it reads as -1
     * when nothing has been stored.
     */
    public static String UNREAD_COUNT = "pre_unread_count";
    /**
     * Written only by "bioassay", and passed to FinanceEvent.handleResult when the liveness screen
     * returns OK.
     */
    private int returnType;
    //活体检测请求码
    private static final int START_GARRADOR = 100;
    /**
     * Permission list shared by the three actions that request the camera through
     * RxPermissionsUtils.
     */
    String[] camearPrmissions = {Manifest.permission.CAMERA};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        Activity activity = cordova.getActivity();
        switch (action) {
            case "showLogin":
                Intent intent=new Intent(cordova.getActivity(), LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing LoginActivity in the
                // task, and finishing the current activity removes the calling page; no callback
                // is sent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            case "logout":
                args.optString(0);
                // Push registration and both SDK sessions are ended before the same login
                // navigation that showLogin uses.
                PushUtil.unregister(ConnectApplication.getInstance());
                MopSdk.getInstance().onLogout();
                MucSdk.getInstance().logout();
                Intent loginIntent=new Intent(cordova.getActivity(), LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(loginIntent);
                activity.finish();
                break;
            //政策文章滚动
            case "getRollContent":
                // optInt gives 0 when the argument is missing, which yields an empty array even
                // for a non-empty list.
                int count = args.optInt(0);
                final int msgMount =count;
                // The service id comes from build config, falling back to 442, and is sent as a
                // string along with two "0" arguments. The request is subscribed on the io
                // scheduler, and no observeOn is applied.
                RestBean.getClient(activity)
                        .getNotificationHistory(BuildConfigHelper.Companion.integer("POLICY_SID", 442) + "", "0", "0")
                        .subscribeOn(Schedulers.io())
                        .subscribe(servicePushInfoResult -> {
                            // A null result sends no callback at all.
                            if (servicePushInfoResult != null) {
                                List notifications = servicePushInfoResult.getData().getList();
                                JSONArray jsonArray = new JSONArray();
                                if (notifications != null && notifications.size() > 0) {
                                    // Takes the first min(count, size) entries: with count 3 and
                                    // five notifications, three are returned; with count 3 and
                                    // two, both are.
                                    for (int i = 0; i < (notifications.size() >= msgMount ? msgMount : notifications.size()); i++) {
                                        // Only the first message of each entry is read, and its
                                        // extras string is sent under the key "extra".
                                        String title = ((ServiceMessageInfo) ((ServicePushInfo) notifications.get(i)).getMsgList().get(0)).getTitle();
                                        String extras = ((ServiceMessageInfo) ((ServicePushInfo) notifications.get(i)).getMsgList().get(0)).getExtras();
                                        JSONObject object = new JSONObject();
                                        object.put("title", title);
                                        object.put("extra", extras);
                                        jsonArray.put(object);
                                    }
                                    callbackContext.success(jsonArray);
                                } else {
                                    // An empty or null list is answered with an empty string
                                    // rather than an empty array.
                                    callbackContext.success("");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                callbackContext.error("获取失败");
                                MLog.e(throwable);
                            }
                        });
                break;
            //获取消息中心未读条数
            case "getUnreadMsgCount":
                // The cached total is used only when the ccs_first_start flag is false (its
                // default when absent) and a total has been stored. Otherwise the flag is cleared
                // and the total is fetched again.
                int localUnreadCount= activity.getSharedPreferences("ccs_pref", Context.MODE_PRIVATE).getInt(UNREAD_COUNT, -1);
                if(!activity.getSharedPreferences("ccs_pref", Context.MODE_PRIVATE).getBoolean("ccs_first_start",false) && localUnreadCount!=-1) {
                    callbackContext.success(localUnreadCount);
                }else {
                    // Clearing the flag here and in CcsContext lets the next call use the cache
                    // once a total has been stored.
                    activity.getSharedPreferences("ccs_pref", Context.MODE_PRIVATE).edit().putBoolean("ccs_first_start",false).apply();
                    CcsContext.setFirstStart(false);
                    RestBean.getClient(activity).getNotificationList(true)
                            .subscribeOn(Schedulers.io())
                            .compose(new Retry<>())
                            .subscribe(new Consumer<Result<List<Notification>>>() {
                                @Override
                                public void accept(Result<List<Notification>> result) throws Exception {
                                    List<Notification> notifications = result.getData();
                                    if (notifications != null) {
                                        if (!notifications.isEmpty() && notifications.size() > 0) {
                                            // Skips null entries and adds only positive
                                            // per-notification counts: counts 2, 0 and 3 give 5,
                                            // which is sent and then cached under UNREAD_COUNT.
                                            int count = 0;
                                            for (Notification n : notifications) {
                                                if (n != null && n.getUnReadMsgCount() > 0) {
                                                    count += n.getUnReadMsgCount();
                                                }
                                            }
                                            callbackContext.success(count);
                                            activity.getSharedPreferences("ccs_pref", Context.MODE_PRIVATE)
                                                    .edit().putInt(UNREAD_COUNT, count).apply();
                                        }else {
                                            // An empty list answers 0 without touching the cache,
                                            // so the previously stored total stays in place.
                                            callbackContext.success(0);
                                        }
                                    }else {
                                        // Null data is treated as a failure, the same as an error
                                        // from the request itself.
                                        callbackContext.error("获取失败");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    callbackContext.error("获取失败");
                                }
                            });
                }
                break;
            //关闭等待页
            case "closeWaitView":
                // Posts an OpenWebviewEvent for its EventBus subscribers; no callback is sent to
                // the page.
                EventBus.getDefault().post(new OpenWebviewEvent());
                break;
            //连接理财调用识别身份证
            case "discernIDcard":
                // If the camera is granted, IdCardActivity is started by class name, with the
                // first argument as returnType, under request code 101; onActivityResult then
                // reads that screen's output file. A refusal shows a toast and sends an error.
                RxPermissionsUtils.getInstance(cordova.getActivity()).request(camearPrmissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.IdCardActivity");
                            intent.putExtra("returnType", args.optInt(0));
                            intent.setComponent(comp);
                            cordova.startActivityForResult(MideaCcsPlugin.this, intent, 101);
                        } else {
                            ToastUtils.showShort(cordova.getActivity(), R.string.permission_camera_failed);
                            callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                        }
                    }
                });
                break;
            //连接理财调用识别银行卡
            case "discernBank":
                // Same flow as discernIDcard, but it opens BankMainActivity under request code
                // 102.
                RxPermissionsUtils.getInstance(cordova.getActivity()).request(camearPrmissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.BankMainActivity");
                            intent.setComponent(comp);
                            intent.putExtra("returnType", args.optInt(0));
                            cordova.startActivityForResult(MideaCcsPlugin.this, intent, 102);
                        } else {
                            ToastUtils.showShort(cordova.getActivity(), R.string.permission_camera_failed);
                            callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                        }
                    }
                });
                break;
            case "bioassay":
                // Stored before the permission request, because the value is needed only when the
                // liveness screen returns.
                returnType = args.optInt(0);
                RxPermissionsUtils.getInstance(cordova.getActivity()).request(camearPrmissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            // Options bundle for the liveness screen: sound off and one action
                            // selected. Unlike the scan actions, a refusal here only sends an
                            // error, with no toast.
                            Bundle comprehensiveSet = new Bundle();
                            comprehensiveSet.putBoolean("openSound", false);
                            comprehensiveSet.putString("selectActionsNum", "1");
                            intent.putExtra("comprehensive_set", comprehensiveSet);
                            intent.setComponent(new ComponentName(cordova.getActivity(), "com.garrador.GarraDorActivity"));
                            cordova.startActivityForResult(MideaCcsPlugin.this, intent, START_GARRADOR);
                        } else {
                            callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                        }
                    }
                });
                break;
            //供app主动为登陆支付做活体检测调用
            case "bioassayLoginPay":
                String[] cameraPermission = {Manifest.permission.CAMERA};
                try {
                    // Camera permission is requested through the AIDL interface from WebAidlManger
                    // instead of RxPermissionsUtils. The callback is therefore a Binder stub, and
                    // a RemoteException from the request is reported as an error.
                    WebAidlManger.getInterface().getIPermissions().request(cameraPermission, new IPermissionCallback.Stub() {
                        @Override
                        public void onResult(boolean granted) throws RemoteException {
                            if (granted) {
                                Intent intent = new Intent();
                                Bundle comprehensiveSet = new Bundle();
                                // This variant adds randomization, an explicit action list and a
                                // per-action time under the same bundle key. It returns through
                                // the same request code 100 and uses the returnType last set by
                                // "bioassay".
                                comprehensiveSet.putBoolean("isRandomable", true);
                                comprehensiveSet.putString("actions", "09");
                                comprehensiveSet.putString("selectActionsNum", "1");
                                comprehensiveSet.putString("singleActionDectTime", "5");
                                comprehensiveSet.putBoolean("openSound", false);
                                intent.putExtra("comprehensive_set", comprehensiveSet);
                                intent.setComponent(new ComponentName(cordova.getActivity(), "com.garrador.GarraDorActivity"));
                                cordova.startActivityForResult(MideaCcsPlugin.this, intent, START_GARRADOR);
                            } else {
                                callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                break;
            case "setRoleType":
                try {
                    // optInt gives 0 when the argument is missing, and any exception from
                    // CcsContext is sent back as an error message.
                    CcsContext.setRoleType(args.optInt(0));
                    callbackContext.success();
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                break;
            //显示政策文章
            case "showPolicyArticles":
                Intent policyIntent = new Intent(cordova.getActivity(), MsgCenterActivity.class);
                // Passes flag 1 as an extra to MsgCenterActivity; no callback is sent.
                policyIntent.putExtra("flag", 1);
                activity.startActivity(policyIntent);
                break;
            default:
                // Returning false lets Cordova report the action as not found.
                return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 100 is the liveness screen, whose answer requires a stored callback,
        // checked here; codes 101 and 102 do not check it.
        if (requestCode == START_GARRADOR && mCallbackContext != null) {
            // Any result other than RESULT_OK, including a cancel, sends a JSON error string with
            // isSuccess false, a message and errCode 1.
            if (resultCode != Activity.RESULT_OK) {
                JSONObject result = new JSONObject();
                try {
                    result.put("isSuccess", false);
                    result.put("message", "检测失败");
                    result.put("errCode", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.error(result.toString());
            } else {
                // On success, FinanceEvent.handleResult builds the payload from the returned
                // intent and the stored returnType.
                mCallbackContext.success(FinanceEvent.handleResult(cordova.getActivity(), intent, returnType));
            }
            // A MideaFinancePlugin.GarraDor is constructed after either outcome and is not kept.
            new MideaFinancePlugin.GarraDor();
        }else if (requestCode == 101){//身份证扫描
            try {
                // The ID card screen's result code is not checked. Its output is read from a fixed
                // file under URL.CACHE_PATH, sent as the success value, and then deleted so a
                // later scan cannot return that old content.
                File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                String result = readFile(file);
                mCallbackContext.success(result);
                file.delete();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        }else if (requestCode == 102){//银行卡扫描
            try {
                // Same as the ID card branch, but it reads the EXBankCardInfo file.
                File file = new File(URL.CACHE_PATH + File.separator + "EXBankCardInfo");
                String result = readFile(file);
                mCallbackContext.success(result);
                file.delete();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        }
    }
    /**
     * 读文件
     */
    public String readFile(File file) {
        // Lines are joined with no separator, so a file holding "a" and "b" on two lines returns
        // "ab". I/O errors are printed, and whatever was read so far is returned.
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            String data = null;
            while ((data = br.readLine()) != null) {
                stringBuffer.append(data);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Registers itself and then posts a FinanceEvent, which its own subscriber receives on the
     * main thread and uses as the cue to unregister. Registering before posting is what lets it
     * see that event.
     */
    public static class GarraDor{

        public  GarraDor(){
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new FinanceEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent event) {
            EventBus.getDefault().unregister(this);
        }

    }
}
