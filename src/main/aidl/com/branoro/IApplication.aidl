package com.branoro;

import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.web.cb.IApplicationCallBack;
import com.drarezo.muc.api.model.LoginInfo;

/** The app's state and actions of the main process, for the web container and its plugins. */
interface IApplication {
    String getLastUid();
    String getAccessToken();
    String getLanguage();
    void logout();
    String getAppkey();
    String getAvatar(String uid, String orgId);
    String getOrgUserExtras5(String uid);
    boolean isMapLogin();
    LoginInfo getCurrentUser5();
    VersionInfo getVersionInfo();
    String getMapUid();
    String getUserPassword();
    String getAppName();
    String getAppVersion();
    int getAppBuild();
    String getDownloadUrl(String bundle);
    void postUpdateAppEvent();
    void restartMainProgressWebService();
    String getExtraToken();
    Map getCookies();
    void doWebFinish();
    void checkAppUpdate(IApplicationCallBack icb);
    void downloadApp();
    String getExtraMsg();
    String getContentMsg();
    boolean bindPush(String baiduChannelId, String megaChannelId);
    boolean unBindPush(String megaChannelId);
}
