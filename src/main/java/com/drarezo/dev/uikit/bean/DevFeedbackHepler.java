package com.drarezo.dev.uikit.bean;

import android.view.View;

import com.drarezo.base.BaseActivity;

/**
 * Developer-feedback entry that the login advice binds to the login page's logo. The first commit
 * names no screen or action behind it, so binding leaves the view as it is.
 */
public class DevFeedbackHepler {

    public static DevFeedbackHepler newInstance() {
        return new DevFeedbackHepler();
    }

    public void bindListener(BaseActivity<?> activity, View view) {
    }
}
