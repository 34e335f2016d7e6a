package com.branoro.web.plugin;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * Base of the app's own common plugins: MideaCommonPlugin's actions, with the context that their own
 * actions work in set from the first call on.
 */
public class ConnectCommonPlugin extends MideaCommonPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity().getBaseContext();
    }
}
