/*
 * Bridges calls from web pages to native Android features: Cordova hands each action name and JSON
 * argument array to execute, which matches the name against a long chain of string comparisons and
 * answers through the CallbackContext. Many actions reach shared app services through
 * WebAidlManger's remote interfaces, start activities, or delegate to the hosting activity when it
 * implements MideaCommonListener. Replies that arrive later (activity results, module refresh
 * events on EventBus, remote callbacks) go to mCallbackContext, which each call that passes the
 * init check overwrites, so a late reply belongs to the most recent action. The first execute call
 * must run init to capture the activity, context and listener before any branch uses them.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.StatusBarUtil;
import com.drarezo.log.MLog;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.FileProvider;
import com.drarezo.util.FileProvider7;
import com.drarezo.util.FileUtil;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.IApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.WaterMarkDrawable;
import com.branoro.events.TitleBarEvent;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.util.PreferencesUtil;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.GalleryUtil;
import com.branoro.utils.ImageZipUtils;
import com.branoro.utils.PdfToPicUtil;
import com.branoro.web.IModule;
import com.branoro.web.IPlugin;
import com.branoro.web.ISetting;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.web.cb.IAfterGetWidgets;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;
import com.branoro.web.events.OpenWebviewEvent;
import com.branoro.web.inter.ICommon;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.IOUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe midea通用插件
 */
public class MideaCommonPlugin extends PermissionPlugin {
    /**
     * Set only by init, so it keeps the action name of the first call that reached init; onDestroy
     * reads it to decide whether shaking still has to be stopped.
     */
    protected String action;
    /**
     * Base context of the Cordova activity, captured in init and used for system services,
     * preferences, package queries and intents. A non-activity context needs
     * FLAG_ACTIVITY_NEW_TASK to start activities, which is why sendSms, call and the external
     * launch set that flag.
     */
    protected Context context;
    /**
     * Static, so it is shared by every instance of this plugin class: openUrl stores the caller's
     * callback here, and a later openUrlResult call on whichever instance completes it and clears
     * it back to null. A second openUrl before any result replaces the stored callback.
     */
    private static CallbackContext openUrlCallbackContext;
    /**
     * Becomes true inside init; once set, execute skips the init step and its activity/listener
     * check on all later calls.
     */
    protected boolean isInit = false;
    /**
     * Boolean extra read from the lock activity's result; true means the pattern was unlocked and
     * the page gets "1".
     */
    public static final String EXTRA_UNLOCK = "unlock";
    /**
     * Request code for the lock activity launched by authPassword; its result is handled in the
     * RESULT_OK switch of onActivityResult.
     */
    private static final int FLAG_PATTERN = 101;
    /**
     * Request code whose RESULT_OK result is expected to carry a serialized ModuleInfo under
     * "widgetInfo"; onActivityResult turns it into cname, wid and wname.
     */
    private static final int FLAG_WIDGET = 1;
    /**
     * Request code for the video-record activity; its result is matched before the RESULT_OK
     * switch, because that screen reports with its own result codes 101 and 102.
     */
    private static final int REQUEST_RECORD = 18232;
    /**
     * Request code for ServiceChatActivity; a returned "msg" extra is passed to the page as an
     * error, and no other outcome produces a reply.
     */
    private static final int REQUEST_SERVICE_NO = 18233;

    /**
     * Callback of the latest execute call that got past init. Activity results, EventBus events,
     * the lock-pattern reply and the remote IWeChatCallBack all answer through it, so starting
     * another action before one of those arrives sends the late answer to the newer caller.
     */
    protected CallbackContext mCallbackContext;
    protected Activity activity;
    /**
     * The hosting activity when it implements MideaCommonListener, else null; navigation, menu,
     * float, login and analytics actions act only through it.
     */
    protected MideaCommonListener listener;
    /**
     * Module looked up by the most recent getPackageRoot; both EventBus handlers compare incoming
     * events with its identifier to decide whether to resolve mCallbackContext.
     */
    private ModuleInfo mModuleInfo;
    /**
     * Remote callback object: success and failure from the other side are forwarded to whatever
     * mCallbackContext holds at that moment, with an empty message on error.
     */
    private IWeChatCallBack.Stub iWeChatCallBack = new IWeChatCallBack.Stub() {
        @Override
        public void success() throws RemoteException {
            mCallbackContext.success();
        }

        @Override
        public void onError(String msg) throws RemoteException {
            mCallbackContext.error("");
        }
    };

    /**
     * Captures the callback, action and activity for later use. context is the activity's base
     * context rather than the activity itself, and listener stays null unless the activity
     * implements MideaCommonListener.
     */
    protected void init(CallbackContext callbackContext, String action) {
        this.mCallbackContext = callbackContext;
        this.context = cordova.getActivity().getBaseContext();
        this.action = action;
        this.activity = cordova.getActivity();
        if (activity instanceof MideaCommonListener) {
            listener = (MideaCommonListener) activity;
        }
        isInit = true;
    }

    /**
     * Dispatches one page call by action name. Most branches return true after replying or after
     * starting work that replies later; an unknown name reaches the final return false, which
     * Cordova treats as an invalid action.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // First call only: init needs a non-null callback and a non-empty action. If the activity
        // does not implement MideaCommonListener this call returns false, but isInit is already
        // true, so later calls proceed with listener null and the listener-backed branches do
        // nothing.
        if (!isInit) {
            if (callbackContext != null && !TextUtils.isEmpty(action)) {
                init(callbackContext, action);
                if (activity == null || listener == null) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Rebound on each call so deferred replies go to the newest caller.
        mCallbackContext = callbackContext;
        if (action.equals("remoteTestToast")) {
            String info = data.getString(0);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            callbackContext.success("接收成功!");
        } else if (action.equals("copy")) {
            if (data != null) {
                // Copies argument 0 to the clipboard as plain text; a null data array gets no
                // reply but still returns true.
                String copyKey = data.getString(0);
                ClipboardManager labelManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                labelManager.setText(copyKey);
                callbackContext.success();
            }
            return true;
        } else if (action.equals("paste")) {
            // Reads the current clipboard text and sends it back to the page as a plain string.
            ClipboardManager labelManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 获取剪贴板内容
            String content = labelManager.getText().toString();
            callbackContext.success(content);
            return true;
        } else if (action.equals("showWidget")) {
            if (data != null) {
                try {
                    // Argument 0 is the module identifier; an empty one is reported with a
                    // localized error before anything is launched.
                    String key = data.optString(0);
                    if (TextUtils.isEmpty(key)) {
                        callbackContext.error(cordova.getActivity().getString(R.string.tips_module_id_null));
                        return true;
                    }
                    //带参数就传参数instance
                    if(data.length() == 2){
                        Object arguments = data.opt(1);
                        JSONObject extraInfo = new JSONObject();
                        extraInfo.put("showWidgetKey",arguments);
                        FragmentActivity instance = cordova.getActivity();
                        if(instance instanceof ModuleWebActivity && arguments instanceof JSONObject){
                            String callfunName = ((JSONObject)arguments).optString("H5CallBackFunction");
                            if(!TextUtils.isEmpty(callfunName)){
                                ((ModuleWebActivity)instance).setH5CallbackFunction(callfunName);
                            }
                        }
                        IPlugin interface1 = WebAidlManger.getInterface().getIPlugin();
                        interface1.setExtra(extraInfo.toString());
                    }

                    // Opens the module by identifier with update checking, marked as coming from
                    // From.MAIN; success is sent right after start, not when the module finishes
                    // loading. Any exception, including remote ones, becomes an error carrying its
                    // message.
                    WebHelper.intent(cordova.getActivity()).identifier(key).updateCheck(true).from(From.MAIN).start();
                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
            return true;
        } else if (action.equals("sendSms")) {
            if (data != null) {
                // The reply {"result": OK} is sent as soon as the compose screen is requested and
                // does not mean a message went out. A null data array gets the localized failure
                // text instead.
                String phone = data.optString(0);
                String content = data.optString(1);
                sendSms(phone, content);
                JSONObject o = new JSONObject();
                o.put("result", PluginResult.Status.OK);
                callbackContext.success(o); // Thread-safe.
            } else {
                String errorMessage = context.getString(R.string.tips_plugin_send_sms_fail);
                callbackContext.error(errorMessage);
            }
            return true;
        } else if (action.equals("callPhone")) {
            if (data != null && data.length() > 0) {
                // Requires at least one argument; the dial happens later and only if CALL_PHONE is
                // granted, yet the page is told OK immediately.
                String phone = data.optString(0);
                call(phone);
                JSONObject o = new JSONObject();
                o.put("result", PluginResult.Status.OK);
                callbackContext.success(o); // Thread-safe.
            } else {
                String errorMessage = context.getString(R.string.tips_plugin_call_phone_fail);
                callbackContext.error(errorMessage);
            }
            return true;
        } else if (action.equals("language")) {
            try {
                IApplication application = WebAidlManger.getInterface().getIApplication();
                String languageCode = application.getLanguage();
                JSONObject o = new JSONObject();
                // Maps the app language code by its suffix: a code ending in "zh" gives "cn", "ja"
                // gives "ja", "VN" gives "vi", "ID" gives "id", and anything else "en". The checks
                // are case-sensitive and tried in this order. A RemoteException is only logged and
                // the page gets no reply.
                if (languageCode.endsWith("zh")) {
                    o.put("language", "cn");
                } else if (languageCode.endsWith("ja")) {
                    o.put("language", "ja");
                } else if (languageCode.endsWith("VN")) {
                    o.put("language", "vi");
                } else if (languageCode.endsWith("ID")) {
                    o.put("language", "id");
                } else {
                    o.put("language", "en");
                }
                callbackContext.success(o);
            } catch (RemoteException e) {
                MLog.e(e);
            }
            return true;
        } else if (action.equals("showMenu")) {
            // These listener-backed actions send nothing back to the page; without a listener they
            // do nothing at all.
            if (listener != null) {
                listener.showMenu();
            }
            return true;
        } else if (action.equals("showNav")) {
            // Without a listener the title bar state is posted as a sticky EventBus event, so a
            // subscriber that registers later still receives it; true shows the bar, false hides
            // it.
            if (listener != null) {
                listener.showTitle();
                listener.setFrom(false);
            } else {
                EventBus.getDefault().postSticky(new TitleBarEvent(true, null));
            }
            return true;
        } else if (action.equals("hideNav")) {
            if (listener != null) {
                listener.hideTitle();
                listener.setFrom(true);
            } else {
                EventBus.getDefault().postSticky(new TitleBarEvent(false, null));
            }
            return true;
        } else if (TextUtils.equals(action, "exit") || TextUtils.equals(action, "exitPreWidgetWeb")) {
            if (listener != null) {
                listener.exit();
            }
            return true;
        } else if(TextUtils.equals(action, "moveToHome")){
            if (listener != null) {
                listener.moveToHome();
            }
            return true;
        } else if (action.equals("goBack")) {
            if (listener != null) {
                listener.goBack();
            }
            return true;
        } else if (action.equals("logout")) {
            // Both logout action names call the same listener method and always reply with an
            // empty success, even when there is no listener.
            if (listener != null) {
                listener.logout();
            }
            callbackContext.success("");
            return true;
        } else if (action.equals("h5logOutSucceed")) {
            if (listener != null) {
                listener.logout();
            }
            callbackContext.success("");
            return true;
        } else if (action.equals("exitToLoginPage")) {

            // The page gets success as soon as the confirm dialog is shown; logout runs only if
            // the user presses OK, and cancel does nothing further.
            new AlertDialog.Builder(cordova.getActivity())
                    .setTitle(R.string.sn_dialog_title)
                    .setMessage(R.string.logout_tips)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                if (listener != null) {
                                    listener.logout();
                                }
                            }
                    ).create().show();

            callbackContext.success();
            return true;
        } else if (action.equals("webview")) {
            // Reports the full display size in pixels, not the web view's own size. The reply
            // keys, including "webviewHeigh" as spelled, are what the page receives, so changing
            // their spelling changes what callers read.
            DisplayMetrics dm = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            JSONObject o = new JSONObject();
            o.put("webviewWidth", dm.widthPixels);
            o.put("webviewHeigh", dm.heightPixels);
            callbackContext.success(o); // Thread-safe.
            return true;
        }else if (action.equals("screen")) {
            // Same display measurement as "webview", under the keys width and height.
            DisplayMetrics dm = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            JSONObject o = new JSONObject();
            o.put("width", dm.widthPixels);
            o.put("height", dm.heightPixels);
            callbackContext.success(o); // Thread-safe.
        } else if (action.equals("getExtra")) {
            try {
                // getExtra2 receives the whole argument array as JSON text and its answer is
                // parsed as a JSONObject; setExtraNull then clears the stored extra, so a value
                // set by showWidget can be read once.
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                callbackContext.success(new JSONObject(iPlugin.getExtra2(data.toString())));
                iPlugin.setExtraNull();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("authPassword")) {
            ISetting iSetting = WebAidlManger.getInterface().getISetting();
            try {
                // When a lock pattern is enabled and the five-failure limit has not been reached,
                // verification goes to the lock activity with the mode extra set to 6, and the
                // answer arrives later in onActivityResult under FLAG_PATTERN. Otherwise a
                // password dialog is shown.
                if (iSetting.isLockPatternEnable() && !iSetting.isVerifyPwdPattern5Times()) {
                    Intent intent = new Intent(context.getPackageName()+".LockActivity");
                    intent.putExtra("mode", 6);
                    cordova.startActivityForResult(this, intent, FLAG_PATTERN);
                    return true;
                }
                // Non-cancelable password dialog. Cancel replies error "-1"; OK compares the
                // trimmed input with the stored user password and replies success "1" on a match,
                // error "0" on a mismatch or when either value is empty.
                View contentView = LayoutInflater.from(activity).inflate(R.layout.view_plugin_dialog, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                builder.setTitle(R.string.midea_plugin_auth_password);
                builder.setView(contentView);
                builder.setCancelable(false);
                final EditText inputPwd = (EditText) contentView.findViewById(R.id.input_password);
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    callbackContext.error("-1");
                });
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                        // No logged-in uid: the dialog closes without any reply to the page.
                        if (TextUtils.isEmpty(iApplication.getMapUid())) {
                            return;
                        }
                        String inputPassword = inputPwd.getEditableText().toString().trim();
                        String localPassword = iApplication.getUserPassword();
                        if (TextUtils.isEmpty(inputPassword) || TextUtils.isEmpty(localPassword)) {
                            callbackContext.error("0");
                            return;
                        }
                        if (inputPassword.equals(localPassword)) {
                            // A correct password resets the pattern verification flag through
                            // ISetting before the page is told "1".
                            iSetting.setVerifyPwdPattern(false);
                            callbackContext.success("1");
                        } else {
                            callbackContext.error("0");
                        }
                    } catch (RemoteException e) {
                        MLog.e(e);
                    }
                });
                builder.create().show();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("shake")) {
            try {
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                // Starts shake detection in the remote service; the page gets an empty success
                // when the service reports OnFinish, not when detection starts. A RemoteException
                // leaves the call without a reply.
                iPlugin.shakeStart(new IShakeCallBack.Stub() {
                    @Override
                    public void OnFinish() throws RemoteException {
                        callbackContext.success("");
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("shakeStop")) {
            try {
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                // Any failure, remote or local, is logged and reported as an empty error.
                iPlugin.shakeStop();
                callbackContext.success("");
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error("");
            }
            return true;
        } else if (action.equals("selectWidget")) {
            // Opens the app-store screen by class name; nothing is sent back to the page.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.drarezo.app.activity.AppStoreActivity"));
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (action.equals("getDeviceInfo")) {
            // Device info is produced asynchronously by MideaCommonPluginImpl; the page gets its
            // value on success, or the throwable's message (the text "null" when there is no
            // throwable) on failure.
            MideaCommonPluginImpl.getDeviceInfo(activity).subscribe(deviceInfo -> {
                callbackContext.success(deviceInfo);
            }, throwable -> {
                if (throwable != null) {
                    callbackContext.error(throwable.getMessage());
                } else {
                    callbackContext.error("null");
                }
            });
            return true;
        } else if (action.equals("orientation")) {
            if (data != null) {
                // Argument 0 selects the orientation: 0 portrait, 1 landscape, 2 sensor-driven
                // with the system auto-rotate setting switched on, 3 fixed with auto-rotate
                // switched off. optInt yields 0 for a missing value, so no argument means
                // portrait; other numbers change nothing. Writing Settings.System requires the
                // WRITE_SETTINGS permission, without which putInt throws.
                int direction = data.optInt(0);
                if (direction == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (direction == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (direction == 2) {
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (direction == 3) {
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }

            }
            return true;
        } else if (action.equals("openSysBrowser")) {
            if (data != null) {
                // For package names containing a specific fragment, the URL is opened through the
                // remote openFile service behind a non-cancelable wait dialog that OnFinish
                // dismisses, after storage permissions are granted. Other packages hand the URL to
                // any app that can view it. Neither path replies to the page.
                if (cordova.getActivity().getPackageName().contains("com.mideadc.dc")){
                    Dialog dialog = DialogUtil.showDialog(cordova.getActivity());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    String url = data.optString(0);
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionsCallback() {
                        @Override
                        public void onResult(Boolean b) {
                            if (b) {
                                try {
                                    WebAidlManger.getInterface().getIPlugin().openFile(url, new IOpenFileCallBack.Stub(){
                                        @Override
                                        public void OnFinish() throws RemoteException {
                                            if (dialog != null && dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });


                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(data.optString(0));
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }
            return true;
        } else if (action.equals("showFloat")) {
            if (listener != null) {
                listener.showFloat();
            }
            return true;
        } else if (action.equals("hideFloat")) {
            if (listener != null) {
                listener.hideFloat();
            }
            return true;
        } else if (action.equals("onEvent")) {
            // Each array element that has both key and value becomes one map entry; an element
            // with only duration sets the duration, the last one winning. For
            // [{key:"a",value:"1"},{duration:30}] the listener gets {a=1} and 30. Non-object
            // elements are skipped.
            if (data != null) {
                int duration = 0;
                HashMap<String, String> m = new HashMap<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject param = data.optJSONObject(i);
                    if (param != null) {
                        if (param.has("key") && param.has("value")) {
                            m.put(param.optString("key"), param.optString("value"));
                        } else if (param.has("duration")) {
                            duration = param.optInt("duration");
                        }
                    }
                }
                if (listener != null) {
                    listener.umengEvent(m, duration);
                }
            }
            return true;
        } else if (action.equals("apk")) {
            if (data != null) {
                String pkg = data.optString(0);
                // Replies "true" or "false" as text.
                callbackContext.success(String.valueOf(SystemUtil.isPkgInstalled(context, pkg)));
            }
            return true;
        } else if (action.equals("startApp")) {
            if (data != null) {
                String packageName = data.optString(0);
                String token = data.optString(1);
                try {
                    // Packages whose name contains "com.branoro." are run if installed, or their
                    // download page is opened otherwise, with the host chosen by whether the name
                    // contains "test". Any other package is started at its SsoActivity with the
                    // last uid and the token encrypted by DES, keyed with the locally stored
                    // password after MdCipher decryption. Neither path replies to the page.
                    if (packageName.indexOf("com.branoro.") != -1) {
                        newVersion(packageName, String.format("http://%1$s.vendor.example/map/mam/apps/download/%2$s/android?appKey=%3$s", packageName.contains("test") ? "appstest" : "map", packageName, token));
                    } else {
                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                        String password = AlgorithmUtils.MdCipher.decryptString(iApplication.getUserPassword());
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", iApplication.getLastUid());
                        bundle.putString("password", AlgorithmUtils.DES.encryptString(token, password));
                        Intent intent = new Intent();
                        intent.setClassName(packageName, "com.branoro.api.SsoActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
            return true;
        } else if (action.equals("showSetView")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.drarezo.me.activity.SettingActivity"));
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (action.equals("showMyView")) {
            return true;
        } else if (action.equals("saveH5Info")) {
            try {
                if (data != null) {
                    // Values are kept in the app's preferences under the key the page supplies;
                    // save, clean and get each reply with an empty error when data is null or the
                    // store throws.
                    PreferencesUtil.setValue(context, data.optString(0), data.optString(1));
                    callbackContext.success("");
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error("");
            }
            return true;
        } else if (action.equals("cleanH5Info")) {
            try {
                if (data != null) {
                    PreferencesUtil.removeValue(context, data.optString(0));
                    callbackContext.success("");
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error("");
            }
            return true;
        } else if (action.equals("getH5Info")) {
            try {
                if (data != null) {
                    // Replies with the stored value as text.
                    String value = PreferencesUtil.getValue(context, data.optString(0));
                    callbackContext.success(value);
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error("");
            }
            return true;
        } else if (action.equals("showAppView")) {
            try {
                if (data != null) {
                    String name = data.optString(0);
                    // Argument 0 names the target: "aboutView" opens the about screen,
                    // "messageListView" only looks up the module given in argument 1, and "main"
                    // opens the main screen when logged in. Unknown names still reply success.
                    if (TextUtils.equals(name, "aboutView")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context, "com.drarezo.me.activity.AboutActivity"));
                        cordova.getActivity().startActivity(intent);
                    } else if (TextUtils.equals(name, "messageListView")) {
                        String identifier = data.optString(1);
                        IModule module = WebAidlManger.getInterface().getIModule();
                        module.queryForIdentifier(identifier);
                    } else if (TextUtils.equals(name, "main")) {

                        //尚未登录
                        if(!WebAidlManger.getInterface().getIApplication().isMapLogin()){
                            // Thrown so the catch below reports this message to the page as an
                            // error.
                            throw  new Exception("尚未登录");
                        }

                        //跳转主页
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context, "com.branoro.activity.MainActivity"));
                        cordova.getActivity().startActivity(intent);
                    }
                    callbackContext.success("");
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("h5LoginCallBack")) {
            if (listener != null) {
                if (data != null) {
                    listener.h5LoginCallBack(data.optString(0));
                } else {
                    listener.h5LoginCallBack("");
                }
            }
            callbackContext.success("");
            return true;
        } else if (action.equals("statusBarColor4Android")) {
            // Expects exactly [red, green, blue, alpha] with alpha clamped to 0..1; any other
            // length is ignored without a reply. The color is applied on the UI thread, and a
            // ModuleWebActivity host also has its status bar switched on.
            if (data != null && data.length() == 4) {
                double alpha = data.optDouble(3);
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                // Example: [255, 255, 255, 0.5] gives alpha (int)(127.5) = 127, a half-transparent
                // white, and because all three channels exceed 230 the light status bar mode is
                // chosen.
                int color = Color.argb((int) (alpha * 255), data.optInt(0), data.optInt(1), data.optInt(2));
                if (cordova.getActivity() != null) {
                    cordova.getActivity().runOnUiThread(() -> {
                        //状态栏背景颜色 色值-alpha-red-green-blue
                        FragmentActivity instance = cordova.getActivity();
                        StatusBarUtil.setColorForSwipeBack(instance, color);
                        if (instance instanceof ModuleWebActivity) {
                            ((ModuleWebActivity) instance).statusBarSwitch(true);
                        }

                        //根据背景灰度值来处理文字和状态栏图标色值
                        if (data.optInt(0) > 230 && data.optInt(1) > 230 && data.optInt(2) > 230) {
                            StatusBarUtil.setStatusBarLightMode(cordova.getActivity());
                        } else {
                            StatusBarUtil.setStatusBarDarkMode(cordova.getActivity());
                        }
                    });
                }
            }
            return true;
        } else if (action.equals("toggleInput")) {
            // The keyboard actions act on the current activity and never reply.
            KeyboardUtils.toggleSoftInput(cordova.getActivity());
            return true;
        } else if (action.equals("showInput")) {
            KeyboardUtils.showSoftInput(cordova.getActivity());
            return true;
        } else if (action.equals("hideInput")) {
            KeyboardUtils.hideSoftInput(cordova.getActivity());
            return true;
        } else if (action.equals("getMessageUnread")) {
            // Accepted but does nothing and sends no reply.
            return true;
        } else if (action.equals("getBase64s")) {
            // Replies {"base64": [...]} with one encoded string per input path in the same order;
            // the first entry that cannot be read fails the whole call with that IOException's
            // message.
            if (data != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("base64", getBase64s(data));
                    callbackContext.success(o);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }
            return true;
        } else if (action.equals("getSign")) {
            if (data != null) {
                String words = data.optString(0);
                if (!TextUtils.isEmpty(words)) {
                    // The signature is the lower-cased MD5 result of the fixed secret followed by
                    // the words in braces; for words "abc" the hashed text is secret + "{abc}".
                    // Empty or missing words get {result:false, msg} as the error.
                    String secret = "YOUR_SIGN_SECRET";
                    callbackContext.success(AlgorithmUtils.MD5.getMd5(secret + "{" + words + "}").toLowerCase());
                    return false;
                }
            }
            try {
                JSONObject o = new JSONObject();
                o.put("result", false);
                o.put("msg", "参数错误");
                callbackContext.error(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("openMimeType")) {
            if (data != null) {
                try {
                    new ArrayList<>(data.length());
                    if (data.length() > 0) {
                        // Only the url of the first object is used; errors are reported as
                        // {result:false, msg}, with the exception object itself as msg.
                        JSONObject obj = data.getJSONObject(0);
                        String url = obj.optString("url");
                        openMimeType(url);
                    }
                    return true;
                } catch (Exception e) {
                    MLog.e(e);
                    JSONObject o = new JSONObject();
                    o.put("result", false);
                    o.put("msg", e);
                    callbackContext.error(o);
                }
            }
        } else if (action.equals("gotoSystemSetting")) {
            // The key is compared case-insensitively by upper-casing both sides: WIFI,
            // CellularNetWork, GPS and Development each open a settings screen, and an unknown key
            // does nothing but returns true. An empty key falls through to return false.
            String key = data.optString(0);
            if (!TextUtils.isEmpty(key)) {
                key = key.toUpperCase();
                Intent intent = null;
                if (key.equals("WIFI".toUpperCase())) {
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                } else if (key.equals("CellularNetWork".toUpperCase())) {
                    intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                } else if (key.equals("GPS")) {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                } else if (key.equals("Development".toUpperCase())) {
                    intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                }
                if (intent != null) {
                    activity.startActivity(intent);
                }
                return true;
            }
        } else if ("openServiceNo".equals(action)) {
            // Argument 0 is the sid (0 when missing). ServiceChatActivity is started for a result
            // so onActivityResult can forward its message.
            int sid = data.optInt(0);
            Intent intent = new Intent(context, ServiceChatActivity.class);
            intent.putExtra("sid", sid);
            cordova.startActivityForResult(this, intent, REQUEST_SERVICE_NO);
            return true;
        } else if (action.equals("openUrl")) {
            // Stored statically so a later openUrlResult call can answer this caller.
            openUrlCallbackContext = callbackContext;
            String url = data.optString(0);
            JSONObject obj = data.optJSONObject(1);
            if (obj == null) {
                obj = new JSONObject();
            }
            // Options default to token 0, title 1 and shareRange 2. token 1 opens without the own
            // token and any other value with it; title 0 opens without a title bar. The fixed
            // default mtitle string means not given, so only a different title is passed on as the
            // share page title.
            int own = obj.optInt("token", 0);
            int title = obj.optInt("title", 1);
            int shareRange = obj.optInt("shareRange", 2);
            String mTitle = obj.optString("mtitle", "这里是标题");
            WebHelper.Builder builder = WebHelper.intent(context).url(url);
            if (own == 1) {
                builder.ownToken(false);
            } else {
                builder.ownToken(true);
            }
            if (title == 0) {
                builder.from(From.WEB_NO_TITLE);
            } else {
                builder.from(From.WEB);
            }
            if (!"这里是标题".equals(mTitle)) {
                builder.sharePageTitle(mTitle);
            }
            builder.shareRange(shareRange);
            builder.start();
            return true;
        } else if (action.equals("openUrlResult")) {
            // Acknowledges this call first, then forwards the first argument object to the stored
            // openUrl callback, or an empty error when there are no arguments, and clears the
            // stored callback. The finally block always closes the current activity through
            // MideaCommonListener.exit.
            try {
                callbackContext.success();
                if (data == null || data.length() <= 0) {
                    if (openUrlCallbackContext != null) {
                        openUrlCallbackContext.error("");
                    }
                    callbackContext.error("");
                } else {
                    if (openUrlCallbackContext != null) {
                        openUrlCallbackContext.success(data.optJSONObject(0));
                    }
                    callbackContext.success();
                }
                openUrlCallbackContext = null;
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                MideaCommonListener webActivity = (MideaCommonListener) cordova.getActivity();
                if (webActivity != null) {
                    webActivity.exit();
                }
            }
            return true;
        } else if (action.equals("showShare")) {
            // showShare reports its own validation errors, and this branch then also sends an
            // empty success; only an exception thrown out of showShare produces the error reply
            // and the toast.
            try {
                showShare(data, callbackContext);
                callbackContext.success("");
            } catch (Exception e) {
                callbackContext.error("");
                ToastUtils.showShort(cordova.getActivity(), "分享出错" + e.getMessage());
                MLog.e(e);
            }
        } else if (action.equals("setBounces")) {
            // Acknowledged without changing anything.
            callbackContext.success();
            return true;
        } else if (action.equals("statusBarColor")) {
            // Same color handling as statusBarColor4Android, but this action always replies
            // success, including when the array is not four long.
            if (data != null && data.length() == 4) {
                double alpha = data.optDouble(3);
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                int color = Color.argb((int) (alpha * 255), data.optInt(0), data.optInt(1), data.optInt(2));
                if (cordova.getActivity() != null) {
                    cordova.getActivity().runOnUiThread(() -> {
                        //状态栏背景颜色 色值-alpha-red-green-blue
                        FragmentActivity instance = cordova.getActivity();
                        StatusBarUtil.setColorForSwipeBack(instance, color);
                        if (instance instanceof ModuleWebActivity) {
                            ((ModuleWebActivity) instance).statusBarSwitch(true);
                        }

                        //根据背景灰度值来处理文字和状态栏图标色值
                        if (data.optInt(0) > 230 && data.optInt(1) > 230 && data.optInt(2) > 230) {
                            StatusBarUtil.setStatusBarLightMode(cordova.getActivity());
                        } else {
                            StatusBarUtil.setStatusBarDarkMode(cordova.getActivity());
                        }
                    });
                }
            }
            callbackContext.success();
            return true;
        } else if (action.equals("saveToGallery")) {
            // Asks for write permission, then downloads the image with Glide on an IO thread and
            // saves the file to the gallery on the main thread. A denied permission becomes an
            // error with message "-1"; any download or save failure is reported with its message.
            requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).concatMap(aBoolean -> {
                if (aBoolean) {
                    return Observable.just(data.getString(0));
                }
                return Observable.error(new Exception("-1"));
            })
                    .observeOn(Schedulers.io())
                    .map(s -> Glide.with(cordova.getActivity().getApplicationContext()).download(Uri.parse(s)).submit().get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(f -> GalleryUtil.saveImageToGallery(cordova.getActivity(), f.getAbsolutePath()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        callbackContext.success();
                    }, throwable -> {
                        callbackContext.error(throwable.getMessage());
                    });
            return true;
        } else if (action.equals("videoRecord")) {
            // Argument 0 is the time limit (0 when missing) and is passed only when non-negative.
            // The record screen's result comes back in onActivityResult under REQUEST_RECORD.
            int timeLimit = data.optInt(0);
            RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .subscribe(aBoolean -> {
                        Intent mIntent = new Intent(cordova.getActivity().getPackageName() + ".VideoRecordActivity");
                        if (timeLimit >= 0) {
                            mIntent.putExtra("record_time_limit", timeLimit);
                        }
                        cordova.startActivityForResult(this, mIntent, REQUEST_RECORD);
                    });
            return true;
        } else if (TextUtils.equals(action, "uploadUserActionData")) {
            try {
                // Forwards argument 0 as text to the remote IMop service.
                WebAidlManger.getInterface().getIMop().h5ExtraAction(data.optString(0));
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("report h5action error");
            }

            return true;
        } else if (action.equals("launchExternalAPP")) {
            // Needs a package name; the launch is done by doStartApplicationWithPackageName, which
            // also sends the reply.
            String packageName = data.optString(0);
            if (TextUtils.isEmpty(packageName)) {
                callbackContext.error("请传递包名");
            } else {
                doStartApplicationWithPackageName(callbackContext, packageName);
            }

            return true;
        } else if (action.equals("photoBrowser")) {
            // Argument 0 is the image URL array and argument 1 the start index; an index past the
            // end is reset to 0. An empty array is an error.
            JSONArray urls = data.optJSONArray(0);
            int pos = data.optInt(1);
            if (urls.length() <= 0) {
                callbackContext.error("请传入图片");
                return false;
            } else {
                if (pos >= urls.length()) {
                    pos = 0;
                }
                String[] imageUrls = new String[urls.length()];
                for (int i = 0; i < urls.length(); i++) {
                    imageUrls[i] = urls.optString(i);
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(activity, "com.branoro.activity.PicViewerActivity"));
                intent.putExtra("urls", imageUrls);
                intent.putExtra("url_pos", pos);
                cordova.getActivity().startActivity(intent);
                return true;
            }
        } else if ("closeWaitView".equals(action)) {
            // Posts a plain, non-sticky OpenWebviewEvent, so only subscribers registered at this
            // moment receive it.
            EventBus.getDefault().post(new OpenWebviewEvent());
            return true;
        } else if ("getCacheSize".equals(action)) {
            try {
                // Replies with the total size of the cache directory as a decimal string.
                callbackContext.success(Long.valueOf(FileUtil.getAllSize(URL.CACHE_PATH)).toString());
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
        } else if ("cleanCache".equals(action)) {
            try {
                // Deletes cached files, clears Glide's disk cache on this thread, then replies
                // with the size still left in the cache directory. Glide's memory cache must be
                // cleared on the main thread, hence the separate runOnUiThread.
                FileUtil.deleteFile(URL.CACHE_PATH, false);
                GlideApp.get(context).clearDiskCache();
                Long size = FileUtil.getAllSize(URL.CACHE_PATH);
                activity.runOnUiThread(() -> GlideApp.get(context).clearMemory());
                callbackContext.success(size.toString());
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
        } else if ("hiddenGlobalWaterPrint".equals(action)) {
            ((ICommon) activity).hideWaterMark();
            return true;
        } else if ("showGlobalWaterPrint".equals(action)) {
            // Default text is the last login user name from ConfigBean followed by the app label;
            // an optional first-argument object may override text, color and size. Missing or
            // malformed options are ignored and the defaults stay. No reply is sent.
            String waterMark = ConfigBean.getInstance().get("sys_last_login_page_username") + " " + getAppName();
            String textColor = "#1E010101";//默认黑色
            float textSize = 14;

            try {
                JSONObject params = data.getJSONObject(0);
                if (params.has("waterMark")) {
                    waterMark = params.getString("waterMark");
                }
                if (params.has("textColor")) {
                    textColor = params.getString("textColor");
                }
                if (params.has("textSize")) {
                    textSize = params.getInt("textSize");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            addWaterMark(waterMark, textColor, textSize);
            return true;
        } else if ("addWaterMark".equals(action)) {
            // Unlike showGlobalWaterPrint, waterMark is required here; color and size are optional
            // with the same defaults. A missing first object throws JSONException out of execute.
            JSONObject params = data.getJSONObject(0);
            String textColor = "#1E010101";
            float textSize = 14;
            if (params.has("waterMark")) {
                if (params.has("textColor")) {
                    textColor = params.getString("textColor");
                }
                if (params.has("textSize")) {
                    textSize = params.getInt("textSize");
                }
                addWaterMark(params.getString("waterMark"), textColor, textSize);
                return true;
            } else {
                callbackContext.error("no necessary parma: waterMark");
                return false;
            }

        } else if ("getPackageRoot".equals(action)) {
            // Registers for the module refresh events that deliver the deferred answer, unless
            // already registered. The answer is the module's local folder, <external files
            // dir>/www/<identifier>/.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mCallbackContext = callbackContext;
            String identifier = data.optString(0);
            String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/" + identifier + "/";
            IModule module;
            try {
                module = WebAidlManger.getInterface().getIModule();
                mModuleInfo = module.queryForIdentifier(identifier);
                // Unknown locally: the widget list is fetched and AfterGetWidget finishes the
                // lookup once it is done.
                if (mModuleInfo == null) {
                    //本地无应用
                    module.getWidgets(new AfterGetWidget(this, identifier, module, callbackContext), true);
                } else {
                    // Known and of type 0: an update is started when it is updatable or missing on
                    // disk, and the answer then comes through the EventBus handlers; otherwise the
                    // path is returned at once. Other types are rejected.
                    if (mModuleInfo.getWidgetType() == 0) {
                        if (mModuleInfo.isUpdatable() || !module.isExits(mModuleInfo)) {
                            module.update(mModuleInfo);
                        } else {
                            callbackContext.success(modulePath);
                        }
                    } else {
                        callbackContext.error("不支持");
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return true;
        } else if ("shareToWeChat".equals(action)) {
            // Rewrites the first argument into socialShare's format: shareType 1 maps to
            // PLATFORM_WEIXIN_CIRCLE and anything else to PLATFORM_WEIXIN, and the content type
            // comes from the first non-empty of url, imageUrl and fileUrl, in that order. For
            // {url, imageUrl} both set, the link wins. No content at all is an empty error; no
            // arguments returns without any reply.
            mCallbackContext = callbackContext;
            if (data == null || data.length() < 1) {
                return true;
            }
            JSONObject jsonObject = data.getJSONObject(0);
            int shareType = jsonObject.optInt("shareType", 0);
            jsonObject.put("platform", shareType == 1 ? PLATFORM_WEIXIN_CIRCLE : PLATFORM_WEIXIN);
            String url = jsonObject.optString("url");
            String image = jsonObject.optString("imageUrl");
            String file = jsonObject.optString("fileUrl");

            if (!TextUtils.isEmpty(url)) {
                jsonObject.put("actionType", TYPE_LINK);
            } else if (!TextUtils.isEmpty(image)) {
                jsonObject.put("actionType", TYPE_IMAGE);
            } else if (!TextUtils.isEmpty(file)) {
                jsonObject.put("actionType", TYPE_FILE);
            } else {
                callbackContext.error("");
                return true;
            }
            // The modified object replaces argument 0 so socialShare reads the derived platform
            // and actionType.
            data.put(0, jsonObject);
            socialShare(data, callbackContext);
            return true;

        } else if ("onBackPressed".equals(action)) {
            //回到系统
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Sends the user to the home screen instead of closing the page.
            intent.addCategory(Intent.CATEGORY_HOME);
            cordova.getActivity().startActivity(intent);
            return true;
        } else if ("fileDownload".equals(action)) {
            // After storage permissions are granted the path is handed to PdfToPicUtil.pdfToPic2;
            // success means at least one file URI came back, and a denial replies with an error.
            String path = data.getString(0);
            if (!TextUtils.isEmpty(path)) {
                requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(success -> {
                    if (success) {
                        FragmentActivity instance = cordova.getActivity();
                        PdfToPicUtil.pdfToPic2(path, instance, fileUri -> {
                            if (fileUri.size() > 0) {
                                callbackContext.success("success");
                            } else {
                                callbackContext.error("error");
                            }
                        });
                    } else {
                        callbackContext.error("请授权");
                    }
                });
            } else {
                callbackContext.error("文件下载路径不能为空");
                return true;
            }

            return true;
        } else if ("socialShare".equals(action)) {
            socialShare(data, callbackContext);
            return true;
        }
        // Unknown action names reach here; Cordova reports false as an invalid action.
        return false;
    }

    /**
     * actionType values accepted by socialShare: link, image and file.
     */
    private static final int TYPE_LINK = 1;
    private static final int TYPE_IMAGE = 5;
    private static final int TYPE_FILE = 6;

    /**
     * Platform numbers accepted by socialShare, each mapped to one SHARE_MEDIA value; numbers
     * outside 1..4 leave the target unset.
     */
    private static final int PLATFORM_WEIXIN = 1;
    private static final int PLATFORM_QQ = 2;
    private static final int PLATFORM_WEIXIN_CIRCLE = 3;
    private static final int PLATFORM_QZONE = 4;


    /**
     * A failed module refresh for the module getPackageRoot is waiting on still resolves the page
     * with the existing local path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (mModuleInfo != null && mModuleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/" + mModuleInfo.getIdentifier() + "/";
            mCallbackContext.success(modulePath);
        }
    }


    /**
     * Reads platform, actionType and content fields from the first argument object and shares
     * through ShareAction. Links are shared at once, images are loaded off the main thread first,
     * and files need an http URL and are shared as a web link named after the file's resolved
     * name.
     */
    private void socialShare(JSONArray data, CallbackContext callbackContext) {
        JSONObject target = data.optJSONObject(0);
        int platform = target.optInt("platform");
        int actionType = target.optInt("actionType");
        String title = target.optString("title");
        String subTitle = target.optString("subTitle");
        String url = target.optString("url");
        String imageUrl = target.optString("imageUrl");

        if (platform > 4) {
            callbackContext.error("Unsupported platform");
        }

        SHARE_MEDIA target_plat = null;
        // An unmatched platform leaves target_plat null, which leads to the "Unsupported platform"
        // error below.
        switch (platform) {
            case PLATFORM_WEIXIN:
                target_plat = SHARE_MEDIA.WEIXIN;
                break;
            case PLATFORM_QQ:
                target_plat = SHARE_MEDIA.QQ;
                break;
            case PLATFORM_WEIXIN_CIRCLE:
                target_plat = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case PLATFORM_QZONE:
                target_plat = SHARE_MEDIA.QZONE;
                break;
        }

        if (target_plat != null) {
            if (actionType == TYPE_LINK) {//链接
                if (TextUtils.isEmpty(title)) {
                    callbackContext.error("Tittle can not null or empty");
                }
                // The thumbnail comes from convertToImage, which accepts either a base64 data URI
                // or a plain URL and yields null for an empty string.
                UMWeb web = new UMWeb(url, title, subTitle, convertToImage(cordova.getActivity(), imageUrl));
                new ShareAction(cordova.getActivity())
                        .withMedia(web)
                        .setPlatform(target_plat)
                        .share();
                callbackContext.success();
            } else if (actionType == TYPE_IMAGE) {//图片
                // Copied to an effectively final local so the consumer below can capture it. The
                // full bitmap is shared with a thumbnail produced by bitmapZoom with 64.
                SHARE_MEDIA finalTarget_plat = target_plat;
                loadBitmap(imageUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                UMImage image = new UMImage(context, bitmap);
                                UMImage thumb = new UMImage(context, ImageZipUtils.Companion.bitmapZoom(bitmap, 64));
                                image.setThumb(thumb);
                                new ShareAction(cordova.getActivity())
                                        .withMedia(image)
                                        .setPlatform(finalTarget_plat)
                                        .share();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                callbackContext.error("Unsupported imageUrl");
                            }
                        });
            } else if (actionType == TYPE_FILE) {//文件
                // File sharing targets SHARE_MEDIA.WEIXIN whatever platform was chosen, and only
                // URLs starting with "http" are accepted.
                String fileUrl = target.optString("fileUrl");
                if (fileUrl.startsWith("http")) {
                    getRealFileName(fileUrl)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String fileName) throws Exception {
                                    // Share the remote file to WeChat under its real file name
                                    UMWeb web = new UMWeb(fileUrl, fileName, "", null);
                                    new ShareAction(cordova.getActivity())
                                            .withMedia(web)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .share();
                                    callbackContext.success();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    callbackContext.error("Unsupported fileUrl");
                                }
                            });
                } else {
                    callbackContext.error("Unsupported fileUrl");
                }
            } else {
                callbackContext.error("Unsupported actionType");
            }
        } else {
            callbackContext.error("Unsupported platform");
        }

    }

    /**
     * Builds a FileProvider URI under <package>.fileProvider for an existing file and grants one
     * fixed package read access to it; a null or missing file gives null.
     */
    public String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(context,
                    activity.getPackageName() + ".fileProvider", file);
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        }
        return null;
    }

    /**
     * Data URIs are decoded only when the header before the first comma ends in ";base64": for
     * "data:image/png;base64,AAAA" the bytes of "AAAA" are decoded. A data URI without a comma or
     * with another encoding yields null; any other string is passed to UMImage as a URL.
     */
    private UMImage convertToImage(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        if (data.startsWith("data:image")) {
            int index = 0;
            if ((index = data.indexOf(',')) != -1) {
                String segment = data.substring(0, index);
                if (!segment.endsWith(";base64")) {
                    return null;
                }
                index++;
                byte[] c = Base64.decode(data.substring(index), Base64.DEFAULT);
                return new UMImage(context, c);
            }
            return null;
        } else {
            return new UMImage(context, data);
        }
    }

    /**
     * Pattern.matches tests the whole string, not a prefix, against data:, a type/subtype with
     * optional dotted parts, ;base64 and one or more commas.
     */
    private boolean isBase64Img(String imageUrl) {
        return !TextUtils.isEmpty(imageUrl) && Pattern.matches("^data:[\\da-zA-Z]+/[\\da-zA-Z-]+(?:\\.[\\da-zA-Z-]+)*;base64,+", imageUrl);
    }

    /**
     * Loads the image synchronously through Glide with a 5-second limit; fromCallable defers the
     * work until subscription, so it runs on the scheduler the caller picks, IO in socialShare. A
     * timeout or load failure reaches the subscriber as an error.
     */
    private Observable<Bitmap> loadBitmap(String imageUrl) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                if (isBase64Img(imageUrl)) {
                    // For a matching data URI the payload after the first comma is decoded and
                    // passed to Glide as bytes.
                    byte[] bb = Base64.decode(imageUrl.split(",")[1], Base64.DEFAULT);
                    return Glide.with(cordova.getActivity())
                            .asBitmap()
                            .load(bb == null ? imageUrl : bb)
                            .submit()
                            .get(5000, TimeUnit.MILLISECONDS);
                } else {
                    return Glide.with(cordova.getActivity())
                            .asBitmap()
                            .load(imageUrl)
                            .submit()
                            .get(5000, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    /**
     * Performs a request so the name comes from the final request URL after any redirects. Returns
     * null for empty or non-http input or on IOException, and RxJava 2 delivers a null from
     * fromCallable to the subscriber as an error.
     */
    private Observable<String> getRealFileName(String fileUrl) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (!TextUtils.isEmpty(fileUrl)) {
                    if (fileUrl.startsWith("http")) {
                        try {
                            HttpUrl realUrl = new OkHttpClient().newCall(new Request.Builder().url(fileUrl).build()).execute()
                                    .request().url();
                            if (realUrl != null) {
                                String real = realUrl.toString();
                                // Example: a final URL ending in /docs/report.pdf?v=2 gives real
                                // "report.pdf?v=2", name "report" and suffix "pdf", returned as
                                // "report.pdf". The split is at the first dot, so "a.b.pdf" gives
                                // name "a" and suffix "b.pdf", still joined as "a.b.pdf".
                                real = real.substring(real.lastIndexOf("/") + 1);
                                String name = real.substring(0, real.indexOf("."));
                                String suffix = real.substring(real.indexOf(".") + 1);
                                if (suffix.contains("?")) {
                                    suffix = suffix.substring(0, suffix.indexOf("?"));
                                }
                                return name + "." + suffix;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Copies share fields from the first argument into a Bundle and shows the share fragment. For
     * image shares an empty imageUrl is rejected, and so is a non-http image that base64ImageSize
     * estimates above 300 * 1024 = 307200 bytes.
     */
    private void showShare(JSONArray data, CallbackContext callbackContext) {
        try {
            Bundle args = new Bundle();
            JSONObject jsonObject = data.getJSONObject(0);
            args.putString("title", jsonObject.optString("title"));
            args.putString("content", jsonObject.optString("subTitle"));
            args.putString("action", jsonObject.optString("action"));
            args.putString("widgetId", jsonObject.optString("widgetId"));
            args.putString("widgetExtra", jsonObject.optString("widgetExtra"));
            args.putString("url", jsonObject.optString("url"));
            String imageUrl = jsonObject.optString("imageUrl");
            args.putString("imageUrl", imageUrl);
            args.putInt("actionType", jsonObject.optInt("actionType"));
            args.putInt("shareRange", jsonObject.optInt("shareRange"));
            args.putString("sharePageTitle", jsonObject.optString("sharePageTitle"));
            args.putString("sid", jsonObject.optString("sid"));
            if (jsonObject.optInt("actionType") == TYPE_IMAGE) {
                if (TextUtils.isEmpty(imageUrl)) {
                    callbackContext.error("图片地址不对");
                    return;
                }
                if (!imageUrl.contains("http") && base64ImageSize(imageUrl) > (300 * 1024)) {
                    callbackContext.error("图片大小不能超过300KB");
                    return;
                }
            }
            // The fragment class is loaded by name and shown through its show(FragmentManager)
            // method by reflection; a missing class or method lands in the generic catch, and its
            // message is sent as the error.
            Class<?> shareFragmentClass = Class.forName("com.branoro.fragment.MCShareFragment");
            Fragment fragment = (Fragment) shareFragmentClass.getConstructor().newInstance();
            fragment.setArguments(args);
            shareFragmentClass.getMethod("show", FragmentManager.class)
                    .invoke(fragment, cordova.getActivity().getSupportFragmentManager());
        } catch (JSONException e) {
            ToastUtils.showShort(cordova.getActivity(), "参数格式有误");
            callbackContext.error("参数格式有误");
            e.printStackTrace();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs the installed app, or shows a toast and opens the given URL for download when it is not
     * installed. An empty package name does nothing.
     */
    private void newVersion(String packageName, String url) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (checkPackage(packageName)) {
            runApp(packageName);
        } else {
            Toast.makeText(cordova.getActivity(), "正在准备下载..", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            cordova.getActivity().startActivity(intent);
        }
    }

    /**
     * Installation test: PackageManager is asked for the application info, and
     * NameNotFoundException means not installed.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            cordova.getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the first activity that answers ACTION_MAIN in the package, with
     * FLAG_ACTIVITY_SINGLE_TOP.
     */
    private void runApp(String packageName) {
        try {
            PackageInfo pi = cordova.getActivity().getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = cordova.getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName1, className);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cordova.getActivity().startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The address is URL-decoded only to look up the MIME type by its extension; the intent gets
     * the trimmed, undecoded address. A null type from the lookup leaves the intent's type unset.
     */
    private void openMimeType(String addr) {
        if (addr == null) {
            return;
        }
        addr = addr.trim();
        try {
            String mime = getMimeType(URLDecoder.decode(addr, "utf-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(addr), mime);
            cordova.getActivity().startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the JDK's file-name map, so the answer depends only on the name's extension and is null
     * when the extension is unknown.
     */
    public static String getMimeType(String url) {
        return URLConnection.getFileNameMap().getContentTypeFor(url);
    }

    /**
     * Results from the record and service screens are handled first, whatever the resultCode;
     * everything else is handled only on RESULT_OK, and any other result code sends an empty error
     * through chooseError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_RECORD) {
            // Result code 102 carries only a picture path, returned as a FileProvider7 URI under
            // "picture".
            if (resultCode == 102) {
                if (intent != null) {
                    String picUri = intent.getStringExtra("data_picture");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        File photoFile = new File(picUri);
                        jsonObject.put("picture", FileProvider7.getUriForFile(context, photoFile).toString());
                        mCallbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == 101) {
                // Result code 101 adds the video path and its duration (0 when missing) to the
                // picture.
                if (intent != null) {
                    String picUri = intent.getStringExtra("data_picture");
                    String videoUri = intent.getStringExtra("data_video");
                    int duration = intent.getIntExtra("data_duration", 0);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        File photoFile = new File(picUri);
                        File videoFile = new File(videoUri);
                        Uri pUri = FileProvider7.getUriForFile(context, photoFile);
                        Uri vUri = FileProvider7.getUriForFile(context, videoFile);
                        jsonObject.put("picture", pUri.toString());
                        jsonObject.put("video", vUri.toString());
                        jsonObject.put("duration", duration);
                        mCallbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return;
        } else if (requestCode == REQUEST_SERVICE_NO) {
            // Only a "msg" extra produces a reply, and it is sent as an error.
            if (intent != null && intent.hasExtra("msg")) {
                mCallbackContext.error(intent.getStringExtra("msg"));
            }
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FLAG_WIDGET:
                    try {
                        // Turns the serialized ModuleInfo into {cname, wid, wname}; any failure
                        // here is logged and answered with an empty error.
                        if (intent.hasExtra("widgetInfo")) {
                            ModuleInfo mInfo = (ModuleInfo) intent.getSerializableExtra("widgetInfo");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cname", mInfo.getCategoryName());
                            jsonObject.put("wid", mInfo.getIdentifier());
                            jsonObject.put("wname", mInfo.getName());
                            if (mCallbackContext != null) {
                                mCallbackContext.success(jsonObject);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        chooseError();
                        return;
                    }
                    break;
                case FLAG_PATTERN:
                    if (mCallbackContext != null) {
                        if (intent != null) {
                            // EXTRA_UNLOCK true answers "1"; false or a missing intent answers
                            // error "0".
                            boolean successFlag = intent.getBooleanExtra(EXTRA_UNLOCK, false);
                            if (successFlag) {
                                mCallbackContext.success("1");
                            } else {
                                mCallbackContext.error("0");
                            }
                        } else {
                            mCallbackContext.error("0");
                        }

                    }
                    break;
            }
        } else {
            chooseError();
        }
    }

    /**
     * Sends an empty error on the current callback when there is one.
     */
    private void chooseError() {
        if (mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    /**
     * Builds the drawable on the calling thread and shows it on the UI thread through the
     * activity's ICommon interface; empty text shows nothing.
     */
    private void addWaterMark(String waterMark, String textColor, float textSize) {

        final ICommon common = (ICommon) activity;
        if (!TextUtils.isEmpty(waterMark)) {
            final WaterMarkDrawable d = new WaterMarkDrawable(waterMark, textColor, textSize, context);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    common.showWaterMark(d);
                }
            });
        }
    }

    /**
     * Opens the SMS composer for the number with the body prefilled; nothing is sent by itself. A
     * failure to start shows a short toast.
     */
    private void sendSms(String number, String content) {
        try {
            Uri uri = Uri.parse("smsto://" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(cordova.getActivity(), "no support sms");
        }
    }

    /**
     * Asks for CALL_PHONE and places the call only when granted; a denial is silent.
     */
    private void call(String phone) {
        RxPermissionsUtils.request(context, Manifest.permission.CALL_PHONE).subscribe(aBoolean -> {
            if (aBoolean) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Unregisters from EventBus and stops shaking when the action saved by init is "shake".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!TextUtils.isEmpty(action) && action.equals("shake")) {
            try {
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                iPlugin.shakeStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置状态栏背景色
     */
    private void setStatusBarBackgroundColor(int color) {
        // Prefers BaseActivity's own setter and falls back to StatusBarUtil for other activities;
        // posted to the UI thread because it changes the window.
        cordova.getActivity().runOnUiThread(() -> {
            if (cordova.getActivity() instanceof BaseActivity) {
                ((BaseActivity) cordova.getActivity()).setStatusBarColor(color);
            } else {
                StatusBarUtil.setColorForSwipeBack(cordova.getActivity(), color);
            }
        });

    }

    /**
     * Reads and encodes each entry through readFile, keeping the input order.
     */
    private JSONArray getBase64s(JSONArray urls) throws IOException {
        int count = urls.length();
        JSONArray base64s = new JSONArray();
        for (int i = 0; i < count; i++) {
            String url = urls.optString(i);
            base64s.put(readFile(cordova.getActivity(), url));
        }
        return base64s;
    }

    /**
     * A string naming an existing file is read from disk; otherwise it is parsed as a URI and
     * opened through the ContentResolver. The bytes are returned as base64 with NO_WRAP, so the
     * text has no line breaks.
     */
    private static String readFile(Context context, String url) throws IOException {
        File file = new File(url);
        byte[] buf;
        if (!file.exists()) {
            Uri uri = Uri.parse(url);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            try {
                buf = IOUtils.toByteArray(inputStream);
            } finally {
                inputStream.close();
            }
        } else {
            FileInputStream fis = new FileInputStream(file);
            try {
                buf = new byte[(int) file.length()];
                fis.read(buf);
            } finally {
                fis.close();
            }
        }
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }

    /**
     * Finds the package's launcher activity and starts it in a new task, then replies success. A
     * package that is not installed is reported as an error; an empty name returns without a
     * reply.
     */
    private void doStartApplicationWithPackageName(CallbackContext callbackContext, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            callbackContext.error("找不到程序，请确认是否已安装");
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // The first launcher activity in the query result is the one started.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName1 = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName1, className);

            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            callbackContext.success();
        }
    }

    /**
     * 解析图片大小
     */

    public static Integer base64ImageSize(String base64) {
        // Estimates decoded bytes from base64 text: the first 22 characters are dropped, the rest
        // is cut at its first "=" when that is past position 0, and size - (size / 8) * 2
        // approximates three bytes per four characters. Example: 400 remaining characters give 400
        // - 50 * 2 = 300.
        String str = base64.substring(22);
        Integer size = 0;
        Integer equalIndex = str.indexOf("=");
        if (str.indexOf("=") > 0) {
            str = str.substring(0, equalIndex);
        }
        size = str.length();
        return size - (size / 8) * 2;
    }

    /**
     * Runs the RxPermissions request on the UI thread and delivers the combined result to the
     * callback on the main thread; an error is only logged and the callback is not called.
     */
    private void requestPermissions(String[] permissions, final RequestPermissionsCallback callback) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RxPermissions(cordova.getActivity())
                        .request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (callback != null) {
                                    callback.onResult(aBoolean);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }

    /**
     * Single-method callback for the array-based requestPermissions; pass is true only when all
     * requested permissions were granted.
     */
    interface RequestPermissionsCallback {
        void onResult(Boolean pass);
    }

    /**
     * Remote callback run after getWidgets finishes for an identifier not known locally. It
     * repeats getPackageRoot's decision for the refreshed module and stores it in the plugin's
     * mModuleInfo, so the EventBus handlers can match later update events.
     */
    private class AfterGetWidget extends IAfterGetWidgets.Stub {

        /**
         * Weak reference so a pending remote callback does not keep the plugin alive; once the
         * plugin is collected, doAfter returns without replying.
         */
        private WeakReference<MideaCommonPlugin> obj;
        private String identifier;
        private IModule iModule;
        private String modulePath;
        CallbackContext callback;

        public AfterGetWidget(MideaCommonPlugin plugin, String identifier, IModule iModule, CallbackContext callbackContext) {
            obj = new WeakReference<>(plugin);
            this.identifier = identifier;
            this.iModule = iModule;
            this.callback = callbackContext;
            // The same <external files dir>/www/<identifier>/ path that getPackageRoot would
            // return.
            this.modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/" + this.identifier + "/";
        }

        @Override
        public void doAfter() {
            try {
                if (obj == null || obj.get() == null) {
                    return;
                }
                // Still unknown after the refresh: refreshModule is called and the page gets an
                // error message.
                ModuleInfo mInfo2 = iModule.queryForIdentifier(identifier);
                if (obj != null && obj.get() != null) {
                    obj.get().mModuleInfo = mInfo2;
                    if (mInfo2 == null) {
                        if (iModule != null) {
                            iModule.refreshModule(mInfo2);
                        }
                        callback.error("没权限");
                    } else {
                        if (mInfo2.getWidgetType() == 0) {
                            if (mInfo2.isUpdatable() || !iModule.isExits(mInfo2)) {
                                iModule.update(mInfo2);
                            } else {
                                callback.success(modulePath);
                            }
                        } else {
                            callback.error("不支持");
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Refresh progress for the module getPackageRoot is waiting on; state 3 resolves the page with
     * the local module path, and other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // An event without module info closes the whole activity, whatever module is pending.
        if (event.getModuleInfo() == null) {
            cordova.getActivity().finish();
        } else if (mModuleInfo != null && mModuleInfo.getIdentifier().equals(event.getModuleId())) {
            if (event.getState() == 3) {
                String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/" + mModuleInfo.getIdentifier() + "/";
                mCallbackContext.success(modulePath);
            }
        }
    }

    /**
     * Returns the label of this app's own package, used in the default watermark text.
     */
    private String getAppName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
    }

}
