/*
 * Decides when to show the lock screen and keeps gesture-lock state. A single instance registers
 * for both the app's foreground/background callbacks and activity lifecycle callbacks. It keeps
 * two in-memory flags: KEY_LOCK, whether the app should be locked, and KEY_REQUEST_START_RESULT, a
 * marker so that leaving the app through a start-for-result launch does not lock it on return. On
 * foreground, the app locks when the saved flag is already set or the duration passed in exceeds
 * 60 seconds, and a lock has been set. Pages in filterClassName and non-main processes are
 * skipped. Patterns are stored as an MD5 of a row-column digit string.
 */
package com.drarezo.start.bean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.andrognito.patternlockview.PatternLockView;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.MMKVExtension;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.ProcessType;
import com.branoro.commonui.util.MD5Util;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.type.MainFromType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockBean implements McAppCallbacks, Application.ActivityLifecycleCallbacks {

    private final static String KEY_LOCK = "lock";

    private final static String KEY_REQUEST_START_RESULT = "startForResult";
    /**
     * The application context must be a BaseApplication or the cast throws; registering happens
     * once because getInstance creates only one instance.
     */
    private LockBean(Context context) {
        this.context = context.getApplicationContext();
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        app.registerMcAppCallbacks(this);
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Simple names of these classes are matched by isExist to exempt pages from the lock check.
     */
    private static List<Class<?>> filterClassName = new ArrayList<>();

    static {
        //在此界面跳过
        filterClassName.add(LoginActivity.class);
        //强制退出的页面，
        filterClassName.add(LockActivity.class);
        //闪屏页，
        filterClassName.add(SplashActivity.class);
        filterClassName.add(LoginActivity.class);
        //扫一扫
        filterClassName.add(CaptureActivity.class);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating or resuming any activity clears the start-for-result marker, so it only
        // survives a background switch that happens before the next activity appears.
        startForResultFlag(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        startForResultFlag(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }



    @Override
    public void onAppStartup() {
    }

    private boolean skipLock = false;
    @Override
    public void onAppForeground(long duration) {
        //如果超过60秒，则lock
        boolean lock = (isLock() || duration > THRESHOLD) && !skipLock;
        lock  = lock && SettingBean.getInstance().isLockPatternSet();
        // The skip applies to just one return to the foreground.
        skipLock = false;
        // The result is saved, so an unfinished unlock keeps the app locked on the next return,
        // even a quick one, until resetPatternFailedTimes clears it.
        MMKVExtension.Companion.memoryKV().putBoolean(context,KEY_LOCK, lock);
        if (lock) {
            Activity currentActivity = AppManager.getCurrentActivity();
            startLockCheck(currentActivity);
        }
    }

    @Override
    public void onAppBackground(long duration) {
        // Set through startForResultFlag(true) before leaving the app; the marker is used up here
        // and turns into a one-time skip.
        if(MMKVExtension.Companion.memoryKV().getBoolean(context,KEY_REQUEST_START_RESULT,false)){
            skipLock = true;
            startForResultFlag(false);
        }
    }

    public interface Filter {
        boolean apply(String className);
    }


    private Context context;

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static LockBean getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LockBean.class) {
                if (instance == null) {
                    instance = new LockBean(context);
                }
            }
        }
        return instance;
    }

    private static LockBean instance;

    //是否在从后台切换前台 millis
    private static final long THRESHOLD = 1000 * 60;

    public boolean isLock() {
        return MMKVExtension.Companion.memoryKV().getBoolean(context,KEY_LOCK, false);
    }

    public void startForResultFlag( boolean enable) {
        MMKVExtension.Companion.memoryKV().putBoolean(context, KEY_REQUEST_START_RESULT, enable);
    }

    public void startLockCheck(Activity activity) {
        // Pages that apply() exempts never trigger the unlock page.
        if (!apply(activity.getClass().getSimpleName())) {
            // Skipping LockActivity itself keeps a second lock page from being stacked on the
            // first.
            if (SettingBean.getInstance().isLockPatternSet() && !(activity instanceof LockActivity)) {
                gotoUnlockPage(activity);
            }
        }
    }

    public void startInMainPage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Only main-page launches that came from the splash or guide screen, marked by the
        // serializable "from" extra, go to the unlock page.
        if (extras != null && extras.containsKey("from")) {
            MainFromType fromType = (MainFromType) extras.getSerializable("from");
            if (fromType != null && (fromType == MainFromType.SPLASH || fromType == MainFromType.GUIDE)) {
                gotoUnlockPage(context);
            }
        }
    }

    private void gotoUnlockPage(Context context) {
        if (SettingBean.getInstance().isLockPatternSet()) {
            // Chooses the same mode LockActivity gets when it resolves AUTH.
            LockActivity.intent(context).
                    mode(SettingBean.getInstance().isLockPatternEnable() ? LockActivity.AUTH_FINGER_PATTER : LockActivity.AUTH_FINGER).
                    start();
        }
    }

    // 非主进程或在过滤列表中的页面跳过锁屏
    public boolean apply(String className) {
        // Activities in any process other than the main one are always exempt.
        if (ConnectApplication.getInstance().getProcess() != ProcessType.MAIN) {
            return true;
        }
        // An empty name is never exempt.
        return !TextUtils.isEmpty(className) && isExist(className);
    }

    private boolean isExist(String className) {
        for (Class clazz : filterClassName) {
            // The test is whether a listed class's simple name contains the given name, so
            // "LockActivity" matches, and so would a fragment of a listed name such as "Lock".
            if (clazz.getSimpleName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    private String patternToString(List<PatternLockView.Dot> points) {
        // Null and an empty list both give "".
        if (points == null) return "";
        final int N = points.size();
        StringBuilder sb = new StringBuilder();
        // Each dot adds its row and then its column; for example, dots (0,0), (1,1), (2,2) become
        // "001122".
        for (int i = 0; i < N; i++) {
            PatternLockView.Dot dot = points.get(i);
            sb.append(String.valueOf(dot.getRow()));
            sb.append(String.valueOf(dot.getColumn()));
        }
        return sb.toString();
    }

    /**
     * 校验手势
     */
    public boolean authPatternLock(List<PatternLockView.Dot> points) {
        String panttern = patternToString(points);
        // Only hashes are compared, since openPatternLock stores the MD5 and never the raw
        // pattern.
        return TextUtils.equals(MD5Util.getMd5(panttern), SettingBean.getInstance().getLockPattern());
    }

    /**
     * 开启手势锁
     */
    public void openPatternLock(List<PatternLockView.Dot> points) {
        String panttern = patternToString(points);
        String key = MD5Util.getMd5(panttern);
        // Saving a pattern also marks the lock as set and the pattern as enabled, so both
        // foreground locking and AUTH_FINGER_PATTER mode apply.
        SettingBean.getInstance().setLockPattern(key);
        SettingBean.getInstance().setLockPatternSet(true);
        SettingBean.getInstance().setLockPatternEnable(true);
    }

    /**
     * 减少并返回剩余的手势尝试次数
     */
    public int getAndDecreasePatternFailedTimes() {
        // Reads the stored count, subtracts one and saves it; for example, a stored 5 saves and
        // returns 4. There is no lower bound in this method.
        int currentTimes = ConfigBean.getInstance().getInt("user_pattern_failed_time") - 1;
        ConfigBean.getInstance().config("user_pattern_failed_time", currentTimes, true);
        return currentTimes;
    }

    /**
     * 重置手势失败次数
     */
    public void resetPatternFailedTimes() {
        // Also clears KEY_LOCK, so the next foreground locks only if the threshold is passed.
        MMKVExtension.Companion.memoryKV().putBoolean(context,KEY_LOCK, false);
        ConfigBean.getInstance().config("user_pattern_failed_time", 5, true);
    }

    /**
     * 切换账号登录面板
     */
    public void clickOtherLogin(FragmentActivity activity) {
        //logout
        getInstance(activity).resetPatternFailedTimes();
        // Logout runs asynchronously; both subscribe handlers are empty, and doFinally posts
        // LogoutEvent and hides the tips dialog whether logout succeeds or fails.
        CommonApplication.getApp()
                .logout()
                .doFinally(() -> {
                    EventBus.getDefault().post(new LogoutEvent());
                    if(activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideTipsDialog();
                    }
                })
                .subscribe(s -> { }, e -> { });
        // The login page starts right away without waiting for logout, and the current activity is
        // then finished.
        LoginActivity.intent(activity).start();
        activity.finish();
    }

    /**
     * 重置本地手势及指纹解锁设置
     */
    public void resetLocalAuth() {
        // Unlike resetLocalAuthWithoutSkip, this also resets the skip-pattern setting to false.
        SettingBean.getInstance().setSkipLockPattern(false);
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(false);
        SettingBean.getInstance().setLockPattern("");
        resetPatternFailedTimes();
    }

    /**
     * Clears the same lock settings and failure count as resetLocalAuth but leaves the
     * skip-pattern setting as it is.
     */
    public void resetLocalAuthWithoutSkip(){
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(false);
        SettingBean.getInstance().setLockPattern("");
        resetPatternFailedTimes();
    }
}
