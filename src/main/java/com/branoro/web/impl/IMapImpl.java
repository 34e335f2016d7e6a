/*
 * Serves location and place requests from other processes through Android's LocationManager and an
 * HTTP map search service. Continuous updates register the single updates listener, which posts
 * UpdatingMapLocationEvent for WebService to relay. location() takes one fix, converts it and
 * looks up its address before answering its callback. HTTP calls share one OkHttpClient and run on
 * RxJava's io scheduler, so the binder thread returns at once and the callbacks are invoked from
 * that background thread.
 */
package com.branoro.web.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.web.IMap;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;
import com.drarezo.log.MLog;
import com.drarezo.util.GPSUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The main process's side of IMap: the device's location (in GCJ-02, with its address from the map search
 * service), continuous updates (each posts UpdatingMapLocationEvent) and the map search service's places
 * around a point.
 */
@SuppressLint("MissingPermission")
public class IMapImpl extends IMap.Stub {
    /** Base URL of the map search service. */
    public static String POI_API = "https://api.example/place/";

    /**
     * There is only one listener instance, so stopUpdatingLocation removes exactly what
     * startUpdatingLocation registered; the event it posts carries no location.
     */
    private final LocationListener updates = new Listener() {
        @Override
        public void onLocationChanged(Location location) {
            EventBus.getDefault().post(new UpdatingMapLocationEvent());
        }
    };

    private static LocationManager locationManager() {
        return (LocationManager) CommonApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startUpdatingLocation(long interval) {
        String provider = provider();
        if (provider != null) {
            // A minimum distance of 0 makes updates depend on the interval alone, and they are
            // delivered on the main looper. When location is off, nothing is requested and no
            // error is reported.
            locationManager().requestLocationUpdates(provider, interval, 0, updates, Looper.getMainLooper());
        }
    }

    @Override
    public void stopUpdatingLocation() {
        locationManager().removeUpdates(updates);
    }

    @Override
    public void location(IMapOnceCallback callback) throws RemoteException {
        String provider = provider();
        if (provider == null) {
            // With no enabled provider the caller is told of the failure at once instead of
            // waiting for a fix.
            callback.onFail();
            return;
        }
        locationManager().requestSingleUpdate(provider, new Listener() {
            @Override
            public void onLocationChanged(Location location) {
                double[] gcj = GPSUtils.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
                // The service takes longitude first, the same order poiSearch sends, so gcj[1]
                // comes before gcj[0] both here and in onResult.
                HttpUrl url = HttpUrl.get(POI_API + "regeo").newBuilder().addQueryParameter("location", gcj[1] + "," + gcj[0]).build();
                // A reply without a regeocode object, or any network error, ends in onFail; fields
                // missing inside that object arrive as empty strings from optString.
                Observable.fromCallable(() -> new JSONObject(get(url)).getJSONObject("regeocode"))
                        .subscribeOn(Schedulers.io())
                        .subscribe(a -> callback.onResult(gcj[1], gcj[0], a.optString("address"), a.optString("country"),
                                a.optString("province"), a.optString("city"), a.optString("citycode"), a.optString("district"),
                                a.optString("street")), e -> callback.onFail());
            }
        }, Looper.getMainLooper());
    }

    @Override
    public void poiSearch(String query, int pageNum, int pageSize, double lat, double lng, String radius, IPoiCallback callback) {
        HttpUrl url = HttpUrl.get(POI_API + "around").newBuilder().addQueryParameter("keywords", query)
                .addQueryParameter("location", lng + "," + lat).addQueryParameter("radius", radius)
                .addQueryParameter("page", String.valueOf(pageNum)).addQueryParameter("offset", String.valueOf(pageSize)).build();
        // The raw response body is passed to the callback unparsed, and on error the caller
        // receives the exception's text.
        Observable.fromCallable(() -> get(url)).subscribeOn(Schedulers.io()).subscribe(callback::onResult, e -> {
            MLog.e(e);
            callback.onFail(e.toString());
        });
    }

    /** One client for every search: its connections and threads are shared. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static String get(HttpUrl url) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // Reads the whole body as text; try-with-resources closes the response whether or not
            // that succeeds.
            return response.body().string();
        }
    }

    /** The best enabled provider, or null when location is off. */
    private String provider() {
        // Default criteria with enabledOnly true, so any enabled provider may be chosen.
        return locationManager().getBestProvider(new Criteria(), true);
    }

    /**
     * Gives empty bodies to the LocationListener methods that older Android versions leave
     * abstract, so the anonymous listeners only implement onLocationChanged.
     */
    private abstract static class Listener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
