package com.branoro.bean;

import android.support.annotation.BoolRes;

import com.branoro.commonui.CommonApplication;

/**
 * Which features this build of the app allows: switches kept as bool resources (R.bool.access_*).
 */
public final class UserAppAccess {

    private UserAppAccess() {
    }

    public static boolean getLocalAccessBool(@BoolRes int access) {
        return CommonApplication.getAppContext().getResources().getBoolean(access);
    }
}
