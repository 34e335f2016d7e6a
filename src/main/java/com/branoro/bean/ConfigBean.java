package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;

/**
 * The app's key-value settings (not per user), kept in SharedPreferences as text: a value stored
 * as a number or flag is read back with {@link #getInt} or {@link #getBoolean}, or as text with
 * {@link #get}.
 */
public class ConfigBean {

    private static final String PREFS = "config_bean";
    private static final ConfigBean INSTANCE = new ConfigBean();

    private ConfigBean() {
    }

    public static ConfigBean getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return CommonApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void config(String key, Object value) {
        config(key, value, false);
    }

    /** Stores the value (null removes the key); commit true writes to disk before returning. */
    public void config(String key, Object value, boolean commit) {
        SharedPreferences.Editor editor = value == null ? prefs().edit().remove(key)
                : prefs().edit().putString(key, String.valueOf(value));
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** The stored text, or null when the key is not set. */
    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** True only for a stored true. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /** The stored number, or 0 when the key is not set or holds no number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void clear(String key) {
        prefs().edit().remove(key).apply();
    }
}
