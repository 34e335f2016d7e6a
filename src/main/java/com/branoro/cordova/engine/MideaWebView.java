/*
 * Cordova system web view whose two constructors only add an init log line; the attribute
 * constructor lets Android layouts inflate it.
 */
package com.branoro.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import org.apache.cordova.engine.SystemWebView;

public class MideaWebView extends SystemWebView {
    private static final String TAG = "MideaWebView";

    public MideaWebView(Context context) {
        super(context);
        Log.i(TAG, "init");
    }

    public MideaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "init");
    }
}
