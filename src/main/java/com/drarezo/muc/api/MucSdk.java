package com.drarezo.muc.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.bean.SettingBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LoginEvent;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.MIMClient;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Client of the auth server (MUC, base URL: build setting MUC_API). Logs in with account and
 * password, keeps the session, the last account and its password in local preferences, and tells
 * the registered {@link MucAuthListener}s of every login and logout (a login is also posted as
 * {@link LoginEvent}).
 */
public final class MucSdk {

    private static final String PREFS = "muc_sdk";
    private static final String KEY_ACCOUNT = "last_account";
    private static final String KEY_PASSWORD = "last_password";
    private static final String KEY_LOGIN_INFO = "login_info";

    private static final MucSdk INSTANCE = new MucSdk();

    private final List<MucAuthListener> listeners = new CopyOnWriteArrayList<>();
    /** Counts the logouts: a login answered after one that came while it was under way keeps no session. */
    private final AtomicInteger logouts = new AtomicInteger();

    interface Api {
        @POST("login")
        Observable<Result<LoginInfo>> login(@Body Map<String, String> body);
    }

    private MucSdk() {
    }

    public static MucSdk getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return CommonApplication.getAppContext();
    }

    /** True when a session and the password to renew it are stored. */
    public static boolean canLogin() {
        return !TextUtils.isEmpty(accessToken()) && !TextUtils.isEmpty(INSTANCE.lastPassword());
    }

    public static String accessToken() {
        LoginInfo info = INSTANCE.getLoginInfo();
        return info != null ? info.getAccessToken() : null;
    }

    public static UserInfo curUserInfo() {
        LoginInfo info = INSTANCE.getLoginInfo();
        return info != null ? info.getUserInfo() : null;
    }

    /** The logged-in user's id, "" when nobody is logged in. */
    public static String uid() {
        UserInfo user = curUserInfo();
        return user != null && user.getUid() != null ? user.getUid() : "";
    }

    public static String empId() {
        UserInfo user = curUserInfo();
        return user != null ? user.getEmpId() : null;
    }

    /** The session's app key, else the app's own. */
    public static String appKey() {
        LoginInfo info = INSTANCE.getLoginInfo();
        return info != null && !TextUtils.isEmpty(info.getAppKey()) ? info.getAppKey() : MapSDK.getBaseAppKey();
    }

    /** Forgets the session (the last account and password stay), telling no listener. */
    public static void clearLoginInfo() {
        INSTANCE.saveSession(null);
    }

    /** Adds a listener until the lifecycle is destroyed. */
    public static void regAuthCallback(final MucAuthListener listener, Lifecycle lifecycle) {
        INSTANCE.listeners.add(listener);
        lifecycle.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    INSTANCE.listeners.remove(listener);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public Observable<Result<LoginInfo>> pwdLogin(String account, String password) {
        return login(account, password);
    }

    /** Logs in again with the stored account and password. */
    public Observable<Result<LoginInfo>> autoLogin() {
        if (!canLogin()) {
            return Observable.<Result<LoginInfo>>error(new IllegalStateException("no stored login"))
                    .doOnError(e -> notify(l -> l.onLoginFail(e)));
        }
        return login(lastAccount(), lastPassword());
    }

    /** Ends the session; the last account and password stay for the login screen. */
    public void logout() {
        synchronized (logouts) {
            logouts.incrementAndGet();
            saveSession(null);
        }
        notify(MucAuthListener::onLogout);
    }

    public String lastAccount() {
        return prefs().getString(KEY_ACCOUNT, "");
    }

    public String lastPassword() {
        return prefs().getString(KEY_PASSWORD, null);
    }

    public LoginInfo getLoginInfo() {
        return new Gson().fromJson(prefs().getString(KEY_LOGIN_INFO, null), LoginInfo.class);
    }

    public String idmToken() {
        LoginInfo info = getLoginInfo();
        return info != null ? info.getIdmToken() : null;
    }

    private Observable<Result<LoginInfo>> login(final String account, final String password) {
        return Observable.defer(() -> {
            final int logoutsBefore = logouts.get();
            Map<String, String> body = new HashMap<>();
            body.put("account", account);
            body.put("password", password);
            body.put("appKey", MapSDK.getBaseAppKey());
            return api().login(body).map(result -> {
                if (!result.isSuccess() || result.getData() == null) {
                    throw new McHttpException(result.getCode(), result.getMsg());
                }
                synchronized (logouts) {
                    if (logouts.get() != logoutsBefore) {
                        throw new IllegalStateException("logged out during the login");
                    }
                    prefs().edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).apply();
                    saveSession(result.getData());
                }
                return result;
            });
        }).doOnNext(result -> {
            MIMClient.login(uid(), appKey());
            // the IM login is complete: the user's notification settings come from the IM server
            SettingBean.getInstance().reloadClientCache();
            EventBus.getDefault().post(new LoginEvent());
            notify(l -> l.onLoginSuccess(result.getData()));
        }).doOnError(e -> notify(l -> l.onLoginFail(e)));
    }

    private void saveSession(LoginInfo info) {
        prefs().edit().putString(KEY_LOGIN_INFO, info != null ? new Gson().toJson(info) : null).apply();
    }

    private void notify(final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MucAuthListener listener : listeners) {
                event.on(listener);
            }
        });
    }

    private interface Event {
        void on(MucAuthListener listener);
    }

    private static Api api() {
        return new HttpClientFactory.Builder()
                .url(BuildConfigHelper.Companion.string("MUC_API"))
                .build(Api.class);
    }

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
