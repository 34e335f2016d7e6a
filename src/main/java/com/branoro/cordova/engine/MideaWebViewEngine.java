/*
 * Cordova system web view engine that builds its own MideaWebView when it is given only a context
 * and preferences; the constructors that take a view pass it straight to the base engine.
 */
package com.branoro.cordova.engine;

import android.content.Context;
import android.util.Log;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MideaWebViewEngine extends SystemWebViewEngine {
  public static final String TAG = "MideaWebViewEngine";

  public MideaWebViewEngine(Context context, CordovaPreferences preferences) {
    // The log comes after the delegation because a this(...) call must be the first statement in a
    // constructor.
    this(new MideaWebView(context), preferences);
    Log.i(TAG, "init");
  }

  public MideaWebViewEngine(SystemWebView webView) {
        super(webView);
    }

    public MideaWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
    }
}
