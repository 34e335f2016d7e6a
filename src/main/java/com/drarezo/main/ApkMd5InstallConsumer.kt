/*
 * Rx consumer that checks a downloaded APK's MD5 before installing it. The dialog delegate it
 * receives is ignored; the file path and expected checksum both come from the update-progress
 * event.
 */
package com.drarezo.main

import com.drarezo.base.BaseActivity
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.im.api.manager.FileManager
import com.drarezo.util.ToastUtils
import com.branoro.ccs.R
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.util.SystemUtil
import io.reactivex.functions.Consumer

internal class ApkMd5InstallConsumer(private val event: MdEvent.RefreshAppUpdateProgressEvent,private val baseActivity: BaseActivity<*>) :
    Consumer<TipsDialogDelegate> {
    override fun accept(t: TipsDialogDelegate?) {
        // Installs only when the computed MD5 equals event.xMd5; any mismatch shows a checksum
        // error toast instead.
        if (FileManager.get().md5(event.path) == event.xMd5) {
            SystemUtil.installApk(baseActivity, event.path)
        } else {
            ToastUtils.showShort(baseActivity,R.string.p_main_apk_md5_checksums_error)
        }
    }
}
