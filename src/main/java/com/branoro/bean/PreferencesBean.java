/*
 * Hands out a private SharedPreferences file named after the user id, so each user's settings stay
 * apart. A null id maps to the same file as an empty id.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;

/**
 * Per-user SharedPreferences: each user id has a file of its own.
 */
public class PreferencesBean {

    private static final PreferencesBean INSTANCE = new PreferencesBean();

    private PreferencesBean() {
    }

    public static PreferencesBean getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getUserPreferences(String uid) {
        return CommonApplication.getAppContext().getSharedPreferences("user_prefs_" + (uid == null ? "" : uid),
                Context.MODE_PRIVATE);
    }
}
