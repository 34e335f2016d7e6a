/*
 * Static helpers that derive a device identifier and the device's Wi-Fi IPv4 address as text.
 * getDeviceId hashes the phone identifier into a UUID when phone-state permission is granted, and
 * otherwise falls back to ANDROID_ID. getLocalIpAddress formats the Wi-Fi address through int2ip.
 */
package com.branoro.common.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drarezo.log.MLog;

import java.util.UUID;

public class DeviceInfoUtil {
    /**
     * 获取设备ID
     * 需要读取手机权限READ_PHONE_STATE,如果没有此权限,则获取设备ANDROID_ID(厂商定制系统可能存在不唯一的现象)
     * 如果获取失败,设备ID默认返回 "unknown"
     */
    @Deprecated
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Context context) {
        String uniqueId = "unknown";
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Concatenating onto an empty string turns a null identifier into the text "null",
                // which the check below rejects.
                String deviceId = "";
                if (telephonyManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId += telephonyManager.getImei();
                    } else {
                        deviceId += telephonyManager.getDeviceId();
                    }
                }
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals(deviceId, "null")) {
                    // nameUUIDFromBytes gives the same name-based UUID for the same identifier, so
                    // the raw IMEI is not returned; the bytes use the platform default charset.
                    uniqueId = UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
                }
            }
            Log.d("cube", "uniqueId = " + uniqueId);
        } catch (Exception e) {
            // An exception here leaves uniqueId unchanged, so the ANDROID_ID fallback below still
            // runs.
            MLog.e(e);
        }
        if (TextUtils.isEmpty(uniqueId) || TextUtils.equals(uniqueId, "null") || TextUtils.equals(uniqueId, "unknown")) {
            uniqueId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // This also covers a null or literal "null" ANDROID_ID, so the method never returns null.
        if (TextUtils.isEmpty(uniqueId) || TextUtils.equals(uniqueId, "null")) {
            uniqueId = "unknown";
        }
        return uniqueId;
    }



    // 将得到的int类型的IP转换为String类型
    public static String int2ip(int ip) {
        StringBuilder buf = new StringBuilder();

        // The int holds the first octet in its low byte; for example, 0x0100A8C0 formats as
        // 192.168.0.1.
        buf.append((ip) & 0x000000FF).append('.')
                .append((ip >> 8) & 0x000000FF).append('.')
                .append((ip >> 16) & 0x000000FF).append('.')
                .append((ip >> 24) & 0x000000FF);
        return buf.toString();
    }
    /**
     * 获取本机IP地址
     */
    public static String getLocalIpAddress(Context context){
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Any failure, such as a null Wi-Fi service, is logged and turns into an empty string,
            // while an address of 0 formats as 0.0.0.0.
            return int2ip(wifiInfo.getIpAddress());
        }catch (Exception e){
            MLog.e(e);
            return "";
        }
    }


}
