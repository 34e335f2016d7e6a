/*
 * Lets shared code reach the current top Activity and return to an Activity by its class.
 */
package com.branoro.common.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface ICommonContext {

    /**
     * 获得栈顶的Activity
     */
    @NonNull
    Activity getCurrentActivity();

    /**
     * 回到某个Activity
     * @param activity 回到此Activity的页面级
     */
    void goBackToActivity(@NonNull Class<?> activity);
}
