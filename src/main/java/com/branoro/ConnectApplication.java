package com.branoro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.ProcessType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.web.WebAidlManger;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.bean.LockBean;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.McPreferences;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.liulishuo.filedownloader.FileDownloader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The app's Application: starts the SDKs, answers for the logged-in user, keeps the user's answer
 * to the privacy policy and follows logouts and the app update's download on EventBus.
 */
public class ConnectApplication extends CommonApplication {

    private static final String SERVICE_POLICY_URL = "https://portal.example/userserviceagreement_ccs.html";
    private static final String PRIVACY_POLICY_URL = "https://portal.example/myx.html";
    private static final String PREFS = "connect_app";
    private static final String KEY_PRIVACY_AGREED = "privacy_policy_agreed";

    private static ConnectApplication instance;

    private ProcessType process;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        EventBus.getDefault().register(this);
        initSDK();
        LockBean.getInstance(this);
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    public static ConnectApplication getInstance() {
        return instance;
    }

    public static ConnectApplication getAppContext() {
        return instance;
    }

    /**
     * Starts the SDKs the app uses; the join point after which CustomApsect.afterInitSDK runs.
     */
    public void initSDK() {
        McPreferences.Companion.init(this);
        FileDownloader.setup(this);
        MIMClient.init(this);
        WebAidlManger.bind(this);
        // ServiceBean handles the service-number events (opening a pushed message, learning a
        // pushed service) once it exists, so it is created with the app.
        ServiceBean.getInstance();
        // CustomApsect's @After advice on this join point, called as ajc would weave it.
        CustomApsect.aspectOf().afterInitSDK(Factory.makeJP(INIT_SDK, this, this));
    }

    /**
     * Whether this is the app's main process (named after the package) or another one.
     */
    public ProcessType getProcess() {
        if (process == null) {
            process = getPackageName().equals(processName()) ? ProcessType.MAIN : ProcessType.OTHER;
        }
        return process;
    }

    private String processName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }

    @Override
    public String getLastUid() {
        return MucSdk.uid();
    }

    @Override
    public String getEmpId() {
        return MucSdk.empId();
    }

    @Override
    public String getAccessToken() {
        return MucSdk.accessToken();
    }

    @Override
    public String getBaseAppKey() {
        return MapSDK.getBaseAppKey();
    }

    /**
     * The app platform's server (build setting MAP_API).
     */
    @Override
    public String getHost() {
        return BuildConfigHelper.Companion.string("MAP_API");
    }

    @Override
    public String getLanguage() {
        return LocaleHelper.getLanguage(this);
    }

    public void agressPrivacyPolicy() {
        setPrivacyAgreed(true);
    }

    public void disAgressPrivacyPolicy() {
        setPrivacyAgreed(false);
    }

    private void setPrivacyAgreed(boolean agreed) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    public void openServicePolicy(Activity activity) {
        openPolicy(activity, SERVICE_POLICY_URL);
    }

    public void openPrivacyPolicy(Activity activity) {
        openPolicy(activity, PRIVACY_POLICY_URL);
    }

    private void openPolicy(Activity activity, String url) {
        WebHelper.intent(activity != null ? activity : this).from(From.WEB).url(url).shareRange(-100).start();
    }

    /**
     * The MUC session ended (a LogoutEvent was posted); the join point after which
     * CustomApsect.onMucLogout unregisters push.
     */
    public void onMucLogout() {
        CustomApsect.aspectOf().onMucLogout(Factory.makeJP(ON_MUC_LOGOUT, this, this));
    }

    private static final JoinPoint.StaticPart INIT_SDK;
    private static final JoinPoint.StaticPart ON_MUC_LOGOUT;

    static {
        Factory factory = new Factory("ConnectApplication.java", ConnectApplication.class);
        INIT_SDK = factory.makeSJP("method-execution", "1", "initSDK", "com.branoro.ConnectApplication", "", "", "", "void", 72);
        ON_MUC_LOGOUT = factory.makeSJP("method-execution", "1", "onMucLogout", "com.branoro.ConnectApplication", "", "", "", "void", 164);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        onMucLogout();
    }

    /**
     * Shows the update's download progress in the current screen's loading dialog until it is
     * complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        Activity activity = AppManager.getCurrentActivity();
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity<?> screen = (BaseActivity<?>) activity;
        if (event.getTotal() > 0 && event.getCurrent() >= event.getTotal()) {
            screen.hideTipsDialog();
            return;
        }
        int percent = event.getTotal() > 0 ? (int) (event.getCurrent() * 100L / event.getTotal()) : 0;
        String text = getString(R.string.mc_update_downloading, percent);
        if (screen.isShowing() && screen.getDialogDelegate() instanceof McTipsDialogDelegate) {
            TextView tip = ((McTipsDialogDelegate) screen.getDialogDelegate()).getDialog().findViewById(R.id.dialog_tip);
            tip.setText(text);
        } else {
            screen.showLoading(text, false);
        }
    }
}
