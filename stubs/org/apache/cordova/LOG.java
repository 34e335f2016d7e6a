/* Stand-in for Apache Cordova's LOG (cordova-android, not usable here: see README), written for this project. */
package org.apache.cordova;

import android.util.Log;

/** Log helper of the bridge. */
public class LOG {
    public static void v(String tag, String s) {
        Log.v(tag, s);
    }

    public static void w(String tag, String s) {
        Log.w(tag, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }

    public static void e(String tag, String s, Throwable e) {
        Log.e(tag, s, e);
    }
}
