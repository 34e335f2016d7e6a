package com.branoro.commonui;

import com.drarezo.main.MainHelper;

import io.reactivex.Observable;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.branoro.common.sdk.ICommonContext;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseApplication;

/**
 * The application as the shared UI and web code sees it: the running instance, the logged-in
 * user, its current activity and the extra handed to the next web page.
 */
public abstract class CommonApplication extends BaseApplication implements ICommonContext {

    private static CommonApplication app;

    private Object h5Extra;

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
    }

    public static CommonApplication getApp() {
        return app;
    }

    public static CommonApplication getAppContext() {
        return app;
    }

    @NonNull
    @Override
    public Activity getCurrentActivity() {
        return AppManager.getCurrentActivity();
    }

    @Override
    public void goBackToActivity(@NonNull Class<?> activity) {
        AppManager.goBackToActivity(activity);
    }

    /** The logged-in user's id. */
    public abstract String getLastUid();

    public abstract String getEmpId();

    public abstract String getAccessToken();

    /** The app's own key on the app platform. */
    public abstract String getBaseAppKey();

    /** Base URL of the app's server. */
    public abstract String getHost();

    /** The app's language code. */
    public abstract String getLanguage();

    /**
     * Keeps the extra that a web page opened next reads ({@link #getH5Extra()}).
     */
    public void createH5Extra(Object extra) {
        h5Extra = extra;
    }

    public Object getH5Extra() {
        return h5Extra;
    }

    /**
     * Ends the user's session everywhere (login SDK, service numbers, cookies, IM) and opens the
     * login screen; completes on the main thread.
     */
    public Observable<String> logout() {
        return MainHelper.Companion.logout();
    }
}
