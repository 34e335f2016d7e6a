/*
 * Rx consumer that swaps the current tips dialog's text for the APK MD5 checking message. It
 * ignores its argument and reads the dialog from the activity.
 */
package com.drarezo.main

import android.widget.TextView
import com.drarezo.base.BaseActivity
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.ccs.R
import io.reactivex.functions.Consumer

internal class ApkMd5TextUpdater(private val baseActivity: BaseActivity<*>) : Consumer<TipsDialogDelegate> {
    /**
     * The activity's dialogDelegate must be a McTipsDialogDelegate here, or the cast fails.
     */
    override fun accept(t: TipsDialogDelegate?) {
        //apk md5校验等待框
        (baseActivity.dialogDelegate as McTipsDialogDelegate).dialog.findViewById<TextView>(R.id.dialog_tip).text = baseActivity.getString(
            R.string.p_main_apk_md5_checksums)
    }
}
