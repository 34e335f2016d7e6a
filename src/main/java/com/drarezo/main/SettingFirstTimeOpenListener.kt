/*
 * Dialog button listener that opens the installed-app details screen through AppUtil, then
 * dismisses the dialog.
 */
package com.drarezo.main

import android.app.Activity
import android.content.DialogInterface
import com.branoro.utils.AppUtil

internal class SettingFirstTimeOpenListener(private val activity: Activity) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        AppUtil.startInstalledAppDetailsActivity(activity)
        di.dismiss()
    }
}
