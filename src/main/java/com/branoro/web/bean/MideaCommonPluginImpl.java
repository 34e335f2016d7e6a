package com.branoro.web.bean;

import android.app.Activity;
import android.os.Build;

import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Work of the general web plugin (MideaCommonPlugin) that is done off its action switch: the device info
 * that a page asks for.
 */
public class MideaCommonPluginImpl {

    /** This device and app: platform, device id, brand, model, system and app version, local IP. */
    public static Observable<JSONObject> getDeviceInfo(Activity activity) {
        return Observable.fromCallable(() -> {
            JSONObject info = new JSONObject();
            info.put("platform", "android");
            info.put("deviceId", DeviceInfoUtil.getDeviceId(activity));
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("systemVersion", Build.VERSION.RELEASE);
            info.put("appVersion", URL.APP_VERSION);
            info.put("ip", DeviceInfoUtil.getLocalIpAddress(activity));
            return info;
        });
    }
}
