package com.branoro.web.plugin;

import android.content.Context;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Base of the app's common plugin: holds the context that its actions work in from the first call on.
 */
public class ConnectCommonPlugin extends CordovaPlugin {
    protected Context context;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity().getBaseContext();
    }
}
