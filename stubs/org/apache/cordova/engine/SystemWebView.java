/* Stand-in for Apache Cordova's engine.SystemWebView (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The Android WebView that a SystemWebViewEngine drives. */
public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
