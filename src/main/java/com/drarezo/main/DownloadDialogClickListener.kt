/*
 * Click handler that starts downloading the app update APK into the cache path, naming the file
 * after the current app version and showing a loading dialog meanwhile.
 */
package com.drarezo.main

import android.view.View
import com.drarezo.base.BaseActivity
import com.drarezo.mam.MamSdk
import com.branoro.ccs.R
import com.branoro.common.sdk.util.URL

internal class DownloadDialogClickListener(private val activity: BaseActivity<*>):View.OnClickListener{
    override fun onClick(v: View?) {
        //点击确认下载
        val apkName = "drarezo_ccs_release_v${MamSdk.appVersion().version}.apk"
        // The name embeds the current version, so version 2.1 gives drarezo_ccs_release_v2.1.apk
        // under URL.CACHE_PATH.
        val task =
            MamSdk.getUpdateAppTask(MamSdk.appVersion().bundle, URL.CACHE_PATH, apkName)
        // The loading message carries no percentage, and the task starts only after the dialog is
        // shown.
        activity.showLoading(
            activity.getString(R.string.p_main_downloading_no_percent),
            false
        )
        task.start()
    }
}
