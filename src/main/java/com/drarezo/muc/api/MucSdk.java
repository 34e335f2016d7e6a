package com.drarezo.muc.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;

/**
 * Minimal client of the auth server until helper net's MucSdk lands: only whether a session and
 * the password to renew it are stored.
 */
public final class MucSdk {

    private MucSdk() {
    }

    /** True when a session and the password to renew it are stored. */
    public static boolean canLogin() {
        SharedPreferences prefs = CommonApplication.getAppContext().getSharedPreferences("muc_sdk", Context.MODE_PRIVATE);
        return !TextUtils.isEmpty(prefs.getString("login_info", null)) && !TextUtils.isEmpty(prefs.getString("last_password", null));
    }
}
