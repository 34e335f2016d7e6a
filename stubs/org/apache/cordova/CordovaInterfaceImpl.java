/* Stand-in for Apache Cordova's CordovaInterfaceImpl (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/** CordovaInterface of a host activity, which hands its activity results to onActivityResult. */
public class CordovaInterfaceImpl implements CordovaInterface {
    private final FragmentActivity activity;
    private CordovaPlugin activityResultCallback;

    public CordovaInterfaceImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public Activity getWebActivity() {
        return activity;
    }

    /** Hands a result to the plugin that waits for one; false if none does. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}
