package com.drarezo.mam;

import android.app.Activity;

import com.branoro.map.sdk.MapSDK;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.model.VersionInfo;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.BuildConfigHelper;

/**
 * App management (MAM, base URL: build setting MAM_API): the update check and remote data erase
 * through {@link #restClient()}, the latest version known, and the download of a new APK.
 */
public final class MamSdk {

    private static VersionInfo appVersion;

    private MamSdk() {
    }

    public static MamRestClient restClient() {
        MamRestClient.Api api = new HttpClientFactory.Builder()
                .okHttpClientBuilder(MapSDK.getMamHttpBuilder(MucSdk.getContext()))
                .url(BuildConfigHelper.Companion.string("MAM_API"))
                .build(MamRestClient.Api.class);
        return new MamRestClient(api, MapSDK.getBaseAppKey());
    }

    /** The latest version that the last update check gave, or null. */
    public static VersionInfo appVersion() {
        return appVersion;
    }

    public static void refreshAppVersion(VersionInfo versionInfo) {
        appVersion = versionInfo;
    }

    public static UpdateAppTask getUpdateAppTask(String url, String dir, String name) {
        return new UpdateAppTask(url, dir, name);
    }

    /** Downloads the latest version's APK into the app's cache folder and installs it. */
    public static void downloadApk(Activity activity) {
        VersionInfo version = appVersion;
        if (version != null) {
            getUpdateAppTask(URL.getDownloadUrl(version.getBundle()), URL.CACHE_PATH,
                    "drarezo_ccs_release_v" + version.getVersion() + ".apk").start();
        }
    }
}
