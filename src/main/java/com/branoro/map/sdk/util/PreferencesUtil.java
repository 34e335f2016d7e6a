package com.branoro.map.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values that web modules keep on the device, by key.
 */
public final class PreferencesUtil {

    private static final String PREFS = "map_preferences";

    private PreferencesUtil() {
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
