/*
 * Keeps state for pages in another process: extra and scan-extras strings that pages set and read
 * back, a shake detector, and a file opener. getExtra2 returns the stored extra first and falls
 * back to the application's H5 extra, and setExtraNull clears both. shakeStart and shakeStop are
 * synchronized and share shakeListener. Starting replaces any running detector, and the first
 * shake stops detection before the callback runs.
 */
package com.branoro.web.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.RemoteException;

import com.branoro.commonui.CommonApplication;
import com.branoro.web.IPlugin;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The main process's side of IPlugin: the extras handed to the next page, the scan extras, shake detection
 * and opening a file.
 */
public class IPluginImpl extends IPlugin.Stub {
    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float SHAKE_ACCELERATION = 12f;

    /**
     * The application context serves the sensor service and startActivity; starting an activity
     * from it needs FLAG_ACTIVITY_NEW_TASK, as openFile sets.
     */
    private final Context context;
    private String extra;
    private String scanExtras;
    /**
     * The listener registered now, or null while detection is off; each listener compares itself
     * with this field, so a replaced one stays silent.
     */
    private SensorEventListener shakeListener;

    public IPluginImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getScanExtras() {
        return scanExtras;
    }

    @Override
    public void setScanExtras(String extras) {
        scanExtras = extras;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The extra set last, else the one handed to WebHelper, as JSON ("{}" when there is none). */
    @Override
    public String getExtra2(String args) {
        if (extra != null) {
            return extra;
        }
        Object h5Extra = CommonApplication.getApp().getH5Extra();
        if (h5Extra == null) {
            return "{}";
        }
        // Strings and JSONObjects already give JSON text through toString; any other object is
        // serialised by Gson, e.g. a map {a=1} becomes {"a":1}.
        return h5Extra instanceof String || h5Extra instanceof JSONObject ? h5Extra.toString() : new Gson().toJson(h5Extra);
    }

    @Override
    public void setExtraNull() {
        extra = null;
        CommonApplication.getApp().createH5Extra(null);
    }

    /** The callback is told of the first shake; detection then stops. */
    @Override
    public synchronized void shakeStart(final IShakeCallBack callback) {
        // Unregisters any earlier listener first, so at most one is registered.
        shakeStop();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shakeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                // The vector's length minus gravity: a phone at rest gives about 0, and a reading
                // of (20, 5, 5) gives about 21.21 − 9.81 ≈ 11.4, below the 12 threshold.
                double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
                // Events that reach a listener already replaced or stopped fail the identity check
                // and never call their callback.
                if (acceleration > SHAKE_ACCELERATION && shakeListener == this) {
                    // Stops before the callback, so later events are dropped even while the remote
                    // call is under way.
                    shakeStop();
                    try {
                        callback.OnFinish();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public synchronized void shakeStop() {
        if (shakeListener != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
            shakeListener = null;
        }
    }

    /** Hands the file's url to the app that views it. */
    @Override
    public void openFile(String url, IOpenFileCallBack callback) throws RemoteException {
        try {
            // When no app can view the url, the exception is only logged and the callback below is
            // still called.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        callback.OnFinish();
    }
}
