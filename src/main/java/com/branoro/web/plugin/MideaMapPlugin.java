/*
 * Bridges Cordova calls from the web page to map and location features by dispatching on the
 * action name. The actions can hand a place or a route to an external map app through a URI
 * intent, take a one-shot location fix, start or stop continuous updates, or run a POI search.
 * Location work goes through the IMap interface from WebAidlManger, only after RxPermissionsUtils
 * reports that the coarse and fine location permissions are granted. Results arrive later through
 * AIDL callback stubs that complete the CallbackContext, and every failed fix ends in
 * handleFetchLocationFailed.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.util.GPSUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaMapPlugin extends CordovaPlugin {

    /**
     * Request code that tags the system location-settings screen started from settingDialog, so
     * its result can be matched to this plugin.
     */
    private static final int REQ_CODE_OPEN_GPS_SETTINGS = 1001;

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Captured as final so the anonymous dialog listener below can start the market intent
        // from the same activity.
        final Activity activity = cordova.getActivity();
        if (action.equals("navTo")) {
            try {
                // The app name becomes the sourceApplication parameter; a RemoteException here
                // skips the launch and is only logged, so the page gets no callback.
                String iSApplication = WebAidlManger.getInterface().getIApplication().getAppName();
                // Arguments arrive as longitude then latitude; optDouble yields NaN for a missing
                // or non-numeric entry, and String.format then writes "NaN" into the URL.
                Double lng = args.optDouble(0);
                Double lat = args.optDouble(1);
                String address = args.length() > 2 ? args.getString(2) : "";
                try {
                    // The POI name is URI-encoded so spaces or ampersands cannot split the query,
                    // e.g. args [120.1, 30.2, "A B"] give poiname=A%20B&lat=30.2&lon=120.1.
                    String url = String.format("androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0", iSApplication, Uri.encode(address), lat, lng);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Pinning the package means a missing app makes startActivity throw, which the
                    // inner catch turns into an error callback.
                    intent.setPackage("com.autonavi.minimap");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    MLog.e(e);
                    callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
            // A successful launch sends no callback; the page only hears back when the launch
            // fails.
            return true;
        } else if (action.equals("navToWithFrom")) {
            try {
                String iSApplication = WebAidlManger.getInterface().getIApplication().getAppName();
                Double dlng = args.optDouble(0);
                Double dlat = args.optDouble(1);
                Double slng = args.optDouble(2);
                Double slat = args.optDouble(3);
                // The fifth argument optionally names the destination, otherwise a fixed label is
                // used; the start point always carries the fixed label below.
                String targetAddress = args.length() > 4 ? args.getString(4) : "目的地";
                String sourceAddress = "我的位置";
                // Argument order is destination lng, lat, then start lng, lat, while the URL
                // writes latitude before longitude for each point.
                String url = String.format("androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1",
                        iSApplication, slat, slng, Uri.encode(sourceAddress), dlat, dlng, Uri.encode(targetAddress));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When the app is absent, a dialog offers to open its store listing instead of
                // sending an error callback.
                new AlertDialog.Builder(cordova.getActivity())
                        .setMessage("尚未安装高德")
                        .setPositiveButton("去安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(it);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
            } catch (Exception e) {
                MLog.e(e);
                // Any other failure, including a RemoteException from the app-name lookup, is
                // reported with the same error string.
                callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;
        } else if (action.equals("location")) {
            // Cordova calls execute off the UI thread, so the permission request and its
            // subscription are started on the UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    location(args, callbackContext);
                }
            });
            return true;
        } else if ("startUpdatingLocation".equals(action)) {
            try {
                // With no argument the interval handed to startUpdatingLocation is 2000; a
                // non-numeric argument makes optLong return 0.
                final long interval = args.length() > 0 ? args.optLong(0) : 2000L;
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            WebAidlManger.getInterface().getIMap().startUpdatingLocation(interval);
                                        } else {
                                            ToastUtils.showShort(cordova.getActivity(), R.string.permission_gps_failed);
                                        }
                                    }
                                });
                    }
                });

                // Success is sent as soon as the work is posted, before permission is decided, so
                // it only confirms that the request was queued; a denial shows a toast.
                callbackContext.success();
            } catch (Exception e) {
                MLog.e(e);
            }
            return true;
        } else if ("stopUpdatingLocation".equals(action)) {
            try {
                WebAidlManger.getInterface().getIMap()
                        .stopUpdatingLocation();
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // In the finally block success is always reported, even when the remote stop call
                // threw.
                callbackContext.success();
            }
            return true;
        } else if ("getPois".equals(action)) {
            try {
                // Missing entries become "", 0 or NaN through the opt getters; the radius is
                // passed on as a string.
                String query = args.optString(0);
                int pageNum = args.optInt(1);
                int pageSize = args.optInt(2);
                double lat = args.optDouble(3);
                double lng = args.optDouble(4);
                String radius = args.optString(5);
                WebAidlManger.getInterface().getIMap().poiSearch(query,
                        pageNum, pageSize, lat, lng, radius, new IPoiCallback.Stub() {
                            @Override
                            public void onResult(String poisJson) throws RemoteException {
                                callbackContext.success(poisJson);
                            }

                            @Override
                            public void onFail(String error) throws RemoteException {
                                callbackContext.error(error);
                            }
                        });
            } catch (Exception e) {
                MLog.e(e);
                // Errors raised before the search starts, such as a remote failure, are reported
                // with the exception's toString.
                callbackContext.error(e.toString());
            }
            return true;
        }
        // False tells Cordova the action is not handled by this plugin.
        return false;
    }

    /**
     * Asks for location permissions, then takes a single fix; each path completes the callback at
     * most once, with success only for a fix that has an address and error otherwise.
     */
    protected void location(final JSONArray args, final CallbackContext callbackContext) {
        try {
            RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                WebAidlManger.getInterface().getIMap()
                                        .location(new IMapOnceCallback.Stub() {
                                            @Override
                                            public void onResult(double lng, double lat,
                                                                 String address, String country,
                                                                 String province, String city,
                                                                 String cityCode,
                                                                 String district,
                                                                 String street)
                                                    throws RemoteException {
                                                // A fix with an empty address counts as a failure
                                                // even if its coordinates are present.
                                                if (!TextUtils.isEmpty(address)) {
                                                    try {
                                                        JSONObject object = new JSONObject();
                                                        //坐标转换
                                                        switch (args.optString(0, "0")) {
                                                            case "0":
                                                            default:
                                                                //原始坐标 GCJ-02
                                                                object.put("longitude", lng);
                                                                object.put("latitude", lat);

                                                                break;
                                                            case "1":
                                                                //转换成 GPS 坐标 WGS-84
                                                                double[] d1 = GPSUtils.gcj02_To_Gps84(lat, lng);
                                                                object.put("latitude", d1[0]);
                                                                object.put("longitude", d1[1]);
                                                                break;
                                                            case "2":
                                                                //转换成百度地图坐标
                                                                double[] d2 = GPSUtils.gcj02_To_Bd09(lat, lng);
                                                                object.put("latitude", d2[0]);
                                                                object.put("longitude", d2[1]);
                                                                break;
                                                        }
                                                        // Address fields are copied as received;
                                                        // JSONObject.put with a null value leaves that key
                                                        // out.
                                                        object.put("address", address);
                                                        object.put("country", country);
                                                        object.put("province", province);
                                                        object.put("city", city);
                                                        object.put("citycode", cityCode);
                                                        object.put("district", district);
                                                        object.put("street", street);
                                                        if (callbackContext != null)
                                                            callbackContext.success(object);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        handleFetchLocationFailed(callbackContext);
                                                    }
                                                } else {
                                                    handleFetchLocationFailed(callbackContext);
                                                }
                                            }

                                            @Override
                                            public void onFail() throws RemoteException {
                                                handleFetchLocationFailed(callbackContext);
                                            }
                                        });
                            } else {
                                ToastUtils.showShort(cordova.getActivity(), R.string.permission_gps_failed);
                                handleFetchLocationFailed(callbackContext);
                            }
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
            handleFetchLocationFailed(callbackContext);
        }

    }

    /**
     * Shows the location-settings prompt on the UI thread; passing this plugin to
     * startActivityForResult routes the settings result back to it with
     * REQ_CODE_OPEN_GPS_SETTINGS.
     */
    private void settingDialog() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(cordova.getActivity()).setTitle("提示").setMessage("请前往手机系统设置中打开定位服务，并允许使用定位服务。").setNegativeButton("取消", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        cordova.startActivityForResult(MideaMapPlugin.this, intent, REQ_CODE_OPEN_GPS_SETTINGS);
                    }
                }).show();
            }
        });
    }

    /**
     * Shared failure exit that sends the localized location-failure message, and does nothing when
     * there is no callback.
     */
    protected void handleFetchLocationFailed(CallbackContext callbackContext) {
        if (callbackContext != null) {
            callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
        }
    }

}
