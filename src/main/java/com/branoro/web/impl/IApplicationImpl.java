/*
 * Serves the IApplication AIDL binder so another process can read this app's state: user identity,
 * tokens, language, version data and cookies. It can also start logout, update checks, APK
 * download and push registration here. Most methods are direct lookups on shared singletons such
 * as MucSdk, MamSdk and CommonApplication. checkAppUpdate replies later through an
 * IApplicationCallBack on the main thread. getOrgUserExtras5 blocks the calling thread until the
 * user lookup emits.
 */
package com.branoro.web.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.drarezo.http.result.Result;
import com.drarezo.hybird.CookieExtBean;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.PushUtil;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.cookie.ProjectExtra;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.web.cb.IApplicationCallBack;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IApplicationImpl extends IApplication.Stub {
    @Override
    public String getLastUid() {
        return CommonApplication.getApp().getLastUid();
    }

    @Override
    public String getAccessToken() {
        return MucSdk.accessToken();
    }

    @Override
    public String getLanguage() {
        return LocaleHelper.getLanguage(CommonApplication.getAppContext());
    }

    @Override
    public void logout() {
        // Starts the logout and returns before it completes; the finally and success handlers are
        // empty and errors are only logged, so the remote caller gets no completion signal.
        CommonApplication.getApp().logout().doFinally(new Action() {
            @Override
            public void run() throws Exception {

            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    @Override
    public String getAppkey() {
        return CommonApplication.getApp().getBaseAppKey();
    }

    @Override
    public String getAvatar(String uid, String orgId) {
        // A user missing from the local database yields an empty string rather than null.
        OrganizationUser user = OrgDaoFactory.getUserDao(CommonApplication.getApp()).searchUserByUid(uid, orgId);
        return user != null ? user.getPhoto() : "";
    }

    @Override
    public String getOrgUserExtras5(String uid) {
        try {
            // blockingFirst holds the binder thread until the first emission; an error or an empty
            // stream (NoSuchElementException) ends in the empty string below.
            OrganizationUser user = Organization.getInstance(CommonApplication.getApp())
                .getUser5(OrgRequestHeaderBuilder.max(), uid, MIMClient.getAppKey(), null).blockingFirst();
            return user != null ? user.getExtras() : "";
        } catch (Exception e) {

        }
        return "";
    }

    @Override
    public boolean isMapLogin() {
        // Login state is judged only by whether current user info exists.
        return MucSdk.curUserInfo() != null;
    }

    @Override
    public LoginInfo getCurrentUser5() {
        return MucSdk.getInstance().getLoginInfo();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return MamSdk.appVersion();
    }

    @Override
    public String getMapUid() throws RemoteException {
        return MucSdk.uid();
    }

    @Override
    public String getUserPassword() {
        return MucSdk.getInstance().lastPassword();
    }

    /**
     * Reads the label of this app's own package; if the package cannot be found, the empty string
     * is returned.
     */
    @Override
    public String getAppName() {
        try {
            Context context = CommonApplication.getApp();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public String getAppVersion() {
        // Version and build come from URL constants, not from PackageInfo.
        return URL.APP_VERSION;
    }

    @Override
    public int getAppBuild() {
        return URL.APP_BUILD;
    }

    @Override
    public String getDownloadUrl(String bundle) {
        return URL.getDownloadUrl(bundle);
    }

    @Override
    public void postUpdateAppEvent() {
        // Posts to the default EventBus of this process, so only subscribers here receive it.
        EventBus.getDefault().post(new UpdateAppEvent());
    }

    @Override
    public void restartMainProgressWebService() {
        // Only logs the call; no service is restarted here.
        MLog.d("IApplicationImpl restartMainProgressWebService");
    }

    @Override
    public String getExtraToken() {
        return MucSdk.getInstance().idmToken();
    }

    @Override
    public Map getCookies() throws RemoteException {
        return CookieExtBean.getCookies();
    }

    @Override
    public void doWebFinish() {
    }

    @Override
    public void checkAppUpdate(final IApplicationCallBack icb) throws RemoteException {
        // The request runs on the io scheduler and the result is handled on the main thread; a
        // network error is only logged and icb is never called in that case.
        MamSdk.restClient().checkUpdate().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<CheckUpdate>>() {
                    @Override
                    public void accept(Result<CheckUpdate> result) throws Exception {
                        if (result.isSuccess()) {
                            // The stored version is refreshed before appVersion() is read below,
                            // so hasNewVersion reflects the latest version just fetched.
                            MamSdk.refreshAppVersion(result.getData().getLatestVersion());
                            boolean isForceUpdate = result.getData().getLatestVersion().isForceUpdate();
                            // The force-update flag is stored in ConfigBean and also passed back
                            // through the callback.
                            ConfigBean.getInstance().config("isForceUpdate", isForceUpdate);
                            if (MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion()) {
                                // The message is the localized update tip with the version, then a
                                // newline, then the release notes, e.g. "<tip for
                                // 3.2.0>\n<notes>".
                                String des = ConnectApplication.getInstance().getResources().getString(R.string.tips_version_update,
                                    MamSdk.appVersion().getVersion());
                                StringBuilder msg = new StringBuilder();
                                msg.append(des).append("\n");
                                msg.append(MamSdk.appVersion().getReleaseNote());
                                icb.getResult(true, msg.toString(), isForceUpdate);
                            } else {
                                icb.getResult(false, "", isForceUpdate);
                            }
                        } else {
                            // A non-success result reports no update and no force flag.
                            icb.getResult(false, "", false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Override
    public void downloadApp() throws RemoteException {
        // Expects MamSdk to already hold a VersionInfo, such as the one refreshed by
        // checkAppUpdate.
        VersionInfo versionInfo = MamSdk.appVersion();
        // A fixed prefix plus the version, e.g. version 3.2.0 gives a name ending in 3.2.0.apk,
        // saved under URL.CACHE_PATH.
        String apkName = "MideaConnect" + versionInfo.getVersion() + ".apk";
        MamSdk.getUpdateAppTask(URL.getDownloadUrl(versionInfo.getBundle()), URL.CACHE_PATH, apkName).start();
    }

    @Override
    public String getExtraMsg() throws RemoteException {
        return ProjectExtra.getInstance().getExtra();
    }

    @Override
    public String getContentMsg() throws RemoteException {
        return ProjectExtra.getInstance().getSucContent();
    }

    /**
     * The channel id arguments are ignored; registration goes through PushUtil, and true is
     * returned whatever the outcome.
     */
    @Override
    public boolean bindPush(String baiduChannelId, String megaChannelId) throws RemoteException {
        PushUtil.register(ConnectApplication.getInstance());
        return true;
    }

    /**
     * The channel id is ignored, and true is returned whatever the outcome.
     */
    @Override
    public boolean unBindPush(String megaChannelId) throws RemoteException {
        PushUtil.unregister(ConnectApplication.getInstance());
        return true;
    }
}
