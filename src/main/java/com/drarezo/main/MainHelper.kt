/*
 * Coordinates session teardown, login-failure and kick handling, and app update prompts around the
 * IM and MUC SDKs. Companion functions react to IM status codes: they register or unregister push,
 * retry login on an invalid token, show error toasts, or post a kick event and log out. The
 * failure and kick dialogs first subscribe to logout(), then run their UI work in doFinally, which
 * receives the termination signal on the main thread. The instance side handles version checks and
 * dialogs. The instance registers itself with EventBus at construction and is normally reached
 * through getInstance, which keeps one application-context instance.
 */
package com.drarezo.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import com.drarezo.base.BaseActivity
import com.drarezo.http.result.Result
import com.drarezo.hybird.CookieExtBean
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.type.StatusCode
import com.drarezo.log.MLog
import com.drarezo.main.event.MucFailedEvent
import com.drarezo.mam.MamSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.start.activity.LoginActivity
import com.drarezo.util.PushUtil
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.bean.ConfigBean
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.NotificationBean
import com.branoro.ccs.R
import com.branoro.common.sdk.util.DeviceInfoUtil
import com.branoro.commonui.CommonApplication
import com.branoro.events.AidlKickedEvent
import com.branoro.events.AidlLoginFailedEvent
import com.branoro.events.McLoginEvent
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.event.LogoutEvent
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.event.RefreshModuleProgressEvent
import com.branoro.map.sdk.rest.result.CheckUpdate
import com.branoro.map.sdk.rest.result.MapObserver
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.utils.AppUtil
import com.branoro.widget.UpdateAppDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Built through getInstance so that only one instance exists. Each constructed instance registers
 * itself as an EventBus subscriber.
 */
class MainHelper(context: Context) {

    /**
     * When created through getInstance, this holds the application context rather than an
     * Activity.
     */
    var context: Context = context

    private var isUpdateDialogShow = false

    init {
        // Registering here means the sticky McLoginEvent subscriber below receives the last posted
        // sticky McLoginEvent right away.
        EventBus.getDefault().register(this)
    }

    companion object {
        /**
         * Double-checked locking: only the first call's context is used, and contexts passed to
         * later calls are ignored. applicationContext keeps the singleton from pinning an
         * Activity.
         */
        fun getInstance(context: Context): MainHelper {
            if (instance == null) {
                synchronized(MainHelper::class) {
                    if (instance == null) {
                        instance = MainHelper(context.applicationContext)
                    }
                }
            }
            // Non-null here because the synchronized block assigns instance whenever it was null.
            return instance!!
        }

        /**
         * 处理来自IM服务器返回的状态
         */
        fun onImResult(application: ConnectApplication, statusCode: StatusCode) {
            // The push register and unregister calls receive the application's base context.
            val context = application.baseContext
            when (statusCode) {
                StatusCode.LOGIN_SUCCESS -> PushUtil.register(context)
                StatusCode.DISCONNECT -> PushUtil.unregister(context)
                // LOGIN_FAILED has two branches: an invalid token triggers a silent auto-login on
                // the io scheduler, and any other failure shows a toast with the mapped error
                // text.
                StatusCode.LOGIN_FAILED -> //重连
                    if (statusCode.isInvalidToken()) {
                        // Auto-login failures are only logged, with no further retry or message.
                        MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io()).subscribe({}, { MLog.e(it) })
                    } else {
                        //提示错误信息
                        ToastUtils.showShort(application, ErrorTipBean.getErrMsg(application, statusCode))
                    }
                // AidlKickedEvent is posted before MucSdk logout is called.
                StatusCode.KICKED -> {
                    // 这里外层需要订阅 AidlKickedEvent
                    MLog.d("onImResult kicked")
                    EventBus.getDefault().post(AidlKickedEvent())
                    MucSdk.getInstance().logout()
                }
                else -> MLog.d("onImResult {" + statusCode.code + "}")
            }
        }

        fun mucLoginFailed(baseActivity : BaseActivity<ConnectApplication>, event: MucFailedEvent) {
            // Removing the sticky event stops it from being redelivered to subscribers that
            // register later.
            EventBus.getDefault().removeStickyEvent(event)
            EventBus.getDefault().post(AidlLoginFailedEvent())
            // The dialog work runs whether logout() completes or fails, because doFinally fires on
            // both. Errors are swallowed by the empty error consumer after doOnError has logged
            // them.
            logout().doFinally {
                baseActivity.hideTipsDialog()
                // This message is built from the event's code and text, while showKickedDialog
                // builds its message from a StatusCode.
                val errorMsg = ErrorTipBean.getErrorMsg(event.getCode(), event.getMsg())
                // When the app is in the background, a kicked notification is shown in addition to
                // the dialog.
                if (CommonApplication.getAppContext().isAppBackground) {
                    NotificationBean.getInstance().showKickedNotify(errorMsg)
                }
                // The dialog cannot be cancelled, so the user can only leave through OK, which
                // posts LogoutEvent.
                val dialog = AlertDialog.Builder(baseActivity)
                        .setMessage(errorMsg)
                        .setPositiveButton(android.R.string.ok) { dialog, which -> EventBus.getDefault().post(LogoutEvent()) }
                        .setCancelable(false).create()
                if (dialog != null) {
                    val dialogFragment = McDialogFragment.newInstance(dialog)
                    // Both the fragment and the dialog are non-cancelable, so back presses or
                    // outside taps do not dismiss it.
                    dialogFragment.isCancelable = false
                    dialogFragment.show(baseActivity.supportFragmentManager)
                }
            }.subscribe({}, {})
        }

        fun showKickedDialog(baseActivity : BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            // showLoading(false) runs before logout starts. The tips dialog is hidden only after
            // logout terminates.
            baseActivity.showLoading(false)
            logout().doFinally {
                baseActivity.hideTipsDialog()
                val errMsg = ErrorTipBean.getErrMsg(baseActivity, statusCode)
                if (CommonApplication.getAppContext().isAppBackground) {
                    NotificationBean.getInstance().showKickedNotify(errMsg)
                }
                val dialog = AlertDialog.Builder(baseActivity)
                        .setMessage(errMsg)
                        .setPositiveButton(android.R.string.ok) { dialog, which -> EventBus.getDefault().post(LogoutEvent()) }
                        .setCancelable(false).create()
                if (dialog != null) {
                    val dialogFragment = McDialogFragment.newInstance(dialog)
                    dialogFragment.isCancelable = false
                    dialogFragment.show(baseActivity.supportFragmentManager)
                }
            }.subscribe({}, {})
        }

        /**
         * Unlike the kick and login-failure paths, this one does not log out. Reconnect retries
         * auto-login on io, and Cancel only closes the dialog.
         */
        fun showFailedDialog(baseActivity : BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            baseActivity.hideTipsDialog()
            val errMsg = ErrorTipBean.getErrMsg(baseActivity, statusCode)
            val dialog = AlertDialog.Builder(baseActivity).setMessage(errMsg).setPositiveButton(R.string.reconnect) { dialog, which ->
                MucSdk.getInstance()
                        .autoLogin().subscribeOn(Schedulers.io())
                        .subscribe({}, { MLog.e(it) })
            }.setNegativeButton(android.R.string.cancel) { dialog, which -> }.setCancelable(false).create()
            if (dialog != null) {
                val dialogFragment = McDialogFragment.newInstance(dialog)
                dialogFragment.isCancelable = false
                dialogFragment.show(baseActivity.supportFragmentManager)
            }
        }

        /**
         * 注销
         */
        fun logout(): Observable<String> {
            // MucSdk.uid() is evaluated on the calling thread when logout() is called, not at
            // subscription. The single emitted item triggers the teardown in doOnNext.
            return Observable
                    .just(MucSdk.uid())
                    .doOnNext {
                        // Each of the two SDK logouts is wrapped on its own, so a failure in one
                        // is logged and the remaining steps still run.
                        try {
                            MucSdk.getInstance().logout()
                        } catch (e: Exception) {
                            MLog.e(e)
                        }

                        try {
                            ServiceBean.doLogout()
                        } catch (e: Exception) {
                            MLog.e(e)
                        }
                        // The steps from here on are not guarded. An exception stops the remaining
                        // steps and reaches the subscriber as onError, which doOnError logs.
                        CookieExtBean.clear()
                        EventBus.getDefault().post(LogoutEvent())
                        MIMClient.disconnect()
                        // LoginActivity is started from the application context, so no Activity
                        // has to stay alive for it.
                        LoginActivity.intent(ConnectApplication.getAppContext()).start()
                        // Posting progress 0 with null resets the module progress display.
                        EventBus.getDefault().post(RefreshModuleProgressEvent(0, null))
                    }
                    .subscribeOn(AppUtil.appPool())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { MLog.e(it) }
        }

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: MainHelper? = null

        /**
         * Receives whether MamSdk reports a newer app version after a successful check.
         */
        interface UpdateCheckListener {
            fun onSuccess(hasNew: Boolean)
        }
    }

    /**
     * Responses with null data or a null latestVersion are filtered out, so neither the dialog nor
     * the listener is called for them. bindToLifecycle ties the request to the activity's
     * lifecycle.
     */
    fun checkForUpgrade(activity: BaseActivity<ConnectApplication>, listener: Companion.UpdateCheckListener?, showDownloadDialog: Boolean) {
        MamSdk
                .restClient()
                .checkUpdate()
                .subscribeOn(Schedulers.io())
                .filter { it.data != null && it.data.latestVersion != null }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .doOnError(UpgradeErrorConsumer)
                .subscribe(object : MapObserver<Result<CheckUpdate>>() {
                    override fun onSuccess(result: Result<CheckUpdate>) {
                        // The stored version is refreshed first, so the dialog and the listener
                        // both read the new server value.
                        MamSdk.refreshAppVersion(result.data.latestVersion)

                        if (showDownloadDialog) {
                            showDownloadDialog(activity, result.data)
                        }
                        // hasNew is false when appVersion() is null.
                        listener?.onSuccess(MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion())
                    }

                    override fun onFailed(t: Throwable?) {
                        MLog.e(t)
                    }
                })

    }

    fun showDownloadDialog(activity: BaseActivity<ConnectApplication>, updateInfo: CheckUpdate) {
        // The dialog appears only when the refreshed app version reports a newer version.
        if (MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion()) {
            val tips = activity.getString(R.string.tips_version_update)
            // The version is formatted into the tip string. For example, a tip of "New version %s"
            // with version "2.1", followed by a newline and the release note, becomes the dialog
            // text.
            val version = String.format(tips, MamSdk.appVersion().getVersion())
            val text = version + "\n" + MamSdk.appVersion().releaseNote

            // The force-update flag is saved to ConfigBean under "isForceUpdate" before the dialog
            // is shown, so other code can read it.
            ConfigBean.getInstance().config("isForceUpdate", updateInfo.latestVersion.isForceUpdate); //强制更新标记位
            val builder = UpdateAppDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.dialog_tips))
                    .setMessage(text)
                    .setPositiveButton(null, DownloadDialogClickListener(activity)).setForceUpdate(updateInfo.latestVersion.isForceUpdate)
            // UpdateAppDialog.Builder.create() is cast to Dialog so it can be wrapped in
            // McDialogFragment.
            val dialog = McDialogFragment.newInstance(builder.create() as Dialog)
            dialog.isCancelable = true
            dialog.show(activity.supportFragmentManager)
        }
    }

    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: McLoginEvent) {
        MLog.d("MainHelper McLoginEvent success: " + event.isSuccess)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MdEvent.RefreshAppUpdateProgressEvent) {
    }

    /**
     * Shows the notification-disabled prompt at most once. The flag is saved before the dialog is
     * shown, so choosing Cancel still stops any later prompt.
     */
    private fun checkSettingFirstTime(activity: Activity) {
        if (!NotificationBean.isNotificationEnabled(activity)
                && !ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips")
        ) {
            ConfigBean.getInstance().config("user_show_notification_disable_tips", true)
            AlertDialog
                    .Builder(activity)
                    .setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.mc_show_notification_disable_tips)
                    // 跳转到应用设置页开启通知
                    .setPositiveButton(R.string.go_setting, SettingFirstTimeOpenListener(activity))
                    .setNegativeButton(android.R.string.cancel, SettingFirstTimeDismissListener)
                    .show()
        }
    }

    /**
     * Asks the server, using the device id and app key, whether a data wipe is pending. When the
     * answer is true, a confirm dialog is shown.
     */
    private fun checkForDataErase(activity: BaseActivity<ConnectApplication>) {
        val context: Context = activity
        MamSdk
                .restClient()
                .waitingExecute(DeviceInfoUtil.getDeviceId(context), MucSdk.appKey())
                .subscribeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MapObserver<Result<Boolean>>() {
                    override fun onSuccess(result: Result<Boolean>) {
                        // The dialog is skipped if the activity is already finishing.
                        if (activity.isFinishing) {
                            return
                        }
                        // Comparing with == true treats a null Boolean as false.
                        if (result.data == true) {
                            // A non-empty server message takes precedence over the default
                            // data-clear text.
                            val message = if (!result.msg.isNullOrEmpty()) result.msg else activity.getString(R.string.tips_execute_data_clear)
                            AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                                        (activity as Activity).finish()
                                        EventBus.getDefault().post(LogoutEvent())
                                    }
                                    .setNegativeButton(android.R.string.cancel) { dialog, which -> }
                                    .show()
                        }
                    }

                    override fun onFailed(t: Throwable?) {
                        MLog.e(t)
                    }
                })
    }

    /**
     * Hides the tips dialog, then shows a non-cancelable MD5-check dialog with the event's current
     * and total progress. The filter drops the chain when the activity has no dialog delegate.
     */
    private fun apkMd5Checksums(
        baseActivity: BaseActivity<*>,
        event: MdEvent.RefreshAppUpdateProgressEvent
    ) {
        Observable
                .just(baseActivity.dialogDelegate)
                .filter { baseActivityDialogDelegate -> baseActivityDialogDelegate != null }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { baseActivity.hideTipsDialog() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val dialog = UpdateAppDialog.Builder(baseActivity)
                            .setTitle(baseActivity.getString(R.string.dialog_tips))
                            .setMessage(baseActivity.getString(R.string.tips_apk_checkmd5))
                            .setProgress(event.current, event.total)
                            .create()
                    val dialogFragment = McDialogFragment.newInstance(dialog as Dialog)
                    dialogFragment.isCancelable = false
                    dialogFragment.show(baseActivity.supportFragmentManager)
                }
                .doFinally {
                    // just() completes immediately after its single item, so this dismissDialog
                    // call runs on the main thread right after the check dialog is shown.
                    baseActivity.dialogDelegate.dismissDialog()
                }
                .subscribe()
    }
}
