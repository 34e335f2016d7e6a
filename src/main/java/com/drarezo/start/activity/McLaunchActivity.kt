/*
 * Decides where the app goes on launch and then closes itself: log in, route a tapped push
 * notification, accept a system share, or open the main web screen. onCreate sets up the window,
 * registers for auth callbacks, checks connectivity and share limits, and then starts either
 * auto-login or LoginActivity for a result. Successful logins from either source reach launch.
 * launch tries fromPush first, which may fetch message details from the server before posting an
 * EventBus event. Otherwise it opens the main web screen. isAppAlive, read from AppManager's
 * activity stack, decides whether a new main screen is needed.
 */
package com.drarezo.start.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.drarezo.base.AppManager
import com.drarezo.base.StatusBarUtil
import com.drarezo.http.error.McHttpException
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.log.MLog
import com.drarezo.msg_center.rest.RestBean
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.callback.MucAuthListener
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.muc.rx.Retry
import com.drarezo.start.bean.PushMessage
import com.drarezo.util.ToastUtils
import com.drarezo.util.ViewUtils
import com.branoro.activity.ModuleWebActivity
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.ServiceNoBean
import com.branoro.ccs.R
import com.branoro.ccs.aop.PushJsonBean
import com.branoro.commonui.type.From
import com.branoro.commonui.type.UserAgentType
import com.branoro.commonui.util.WebHelper
import com.branoro.events.AidlIPushActionEvent
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.event.ServiceOpenContentEvent
import com.branoro.utils.AppUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.HashMap

/**
 * Description :启动调providAPI,也可以接受系统分享

 */
class McLaunchActivity : AppCompatActivity(), MucAuthListener {

    /**
     * 只是提供了scheme
     */
    private val isProviderData: Boolean
        get() {
            val packageName = this.packageName
            val customAppUri = intent.getStringExtra("customAppUri")
            val temp = intent.data
            // String?.equals returns false for a null receiver, so a missing data URI or scheme
            // falls through to the customAppUri check.
            if (temp?.scheme.equals(packageName)) {
                return true
            }
            return if (customAppUri != null) {
                customAppUri.startsWith(packageName)
            } else false
        }

    /**
     * Counts as online only if there is an active network and it reports isAvailable. A missing
     * service or any exception yields false, which onCreate treats as offline.
     */
    fun networkAvailable(): Boolean {
        try {
            val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                return activeNetworkInfo != null && activeNetworkInfo.isAvailable
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.transparentFullscreenStatusBar(this)
        StatusBarUtil.transparentNavigationBar(this)
        // Re-applies fullscreen whenever the system clears SYSTEM_UI_FLAG_FULLSCREEN, for example
        // after the user swipes the bars into view.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                ViewUtils.setFullScreen(this@McLaunchActivity, true)
            }
        }
        // On Android P and above, the window draws into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }

        super.onCreate(savedInstanceState)
        MLog.i("McLaunchActivity onCreate")
        // Registers before autoLogin runs so that onLoginSuccess and onLoginFail can reach this
        // activity. The lifecycle is passed along with it.
        MucSdk.regAuthCallback(this, lifecycle)
        if (networkAvailable()) {
            // When a share breaks the limits, checkSystemShare has already shown a toast, and the
            // launch ends here before any login.
            if (!checkSystemShare()) {
                finish()
                return
            }

            if (MucSdk.canLogin()) {
                autoLogin()
            } else {
                // The login result returns through onActivityResult under REQUEST_LOGIN.
                startActivityForResult(LoginActivity.intent(this).removeFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).get(), REQUEST_LOGIN)
            }
        } else {
            // When offline, shows a toast and closes without attempting a login.
            ToastUtils.showShort(this, R.string.p_start_launch_netword_error)
            finish()
        }
    }

    /**
     * If no web screen is alive, starts SDK auto-login on the app pool. The stream's value is
     * ignored and its errors are only logged. What happens next comes from the auth callbacks
     * registered in onCreate. If a web screen is already alive, login is skipped and routing
     * starts at once.
     */
    private fun autoLogin() {
        MLog.i("McLaunchActivity autoLogin")
        if (!isAppAlive) {
            MucSdk.getInstance().autoLogin()
                    .subscribeOn(AppUtil.appPool())
                    .subscribe({}, { MLog.e(it) })
        } else {
            launch()
        }
    }

    /**
     * A push intent is handled entirely by fromPush. A scheme-only launch opens the main screen
     * only when none is alive; otherwise it just closes so the existing screen stays in front. Any
     * other launch opens the main screen.
     */
    private fun launch() {
        if (!fromPush()) {
            if (isProviderData) {
                if (!isAppAlive) {
                    toMainActivity(0)
                } else {
                    finish()
                }
            } else {
                toMainActivity(0)
            }
        }
    }

    /**
     * Returns false only for a typed intent whose EXTRA_STREAM list breaks a limit. Ten image/jpeg
     * items give false, as do two application/pdf items. Nine images or a single pdf give true.
     * Intents without a type or extras pass.
     */
    private fun checkSystemShare(): Boolean {
        var ret = true
        if (intent != null && intent.type != null && intent.extras != null) {
            val containsStream = intent?.extras?.containsKey(Intent.EXTRA_STREAM)
                    ?: throw NullPointerException()
            if (containsStream) {
                val imageUriList = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
                if (imageUriList != null && !imageUriList.isEmpty()) {
                    val mimeType = intent.type!!
                    if (mimeType.startsWith("image/") && imageUriList.size > 9) {
                        ToastUtils.showShort(this, R.string.p_start_image_share_limit_msg)
                        ret = false
                    } else if (imageUriList.size > 1 && !mimeType.startsWith("image/")) {
                        ToastUtils.showShort(this, R.string.p_start_multi_file_share_limit_msg)
                        ret = false
                    }
                }
            }
        }
        return ret
    }

    /**
     * 推送消息跳转
     */
    private fun fromPush(): Boolean {
        // Returns true when it has taken over routing, so launch does nothing more. Three payload
        // forms are tried in order: a JSON extras string, a serialized IMMessage under msg, and a
        // bare msgId extra.
        MLog.i("McLaunch ACTION_PUSH: " + intent.action)
        // Only intents carrying ACTION_PUSH count as a push.
        if (intent.action != ACTION_PUSH) return false
        MLog.i("McLaunch has msg: " + intent.extras)
        // The web pages hear of the tapped push (MCPushPlugin listenerNotification) as JSON.
        EventBus.getDefault().post(AidlIPushActionEvent(intent.getStringExtra("extras")
                ?: Gson().toJson(intent.getSerializableExtra("msg") ?: mapOf("msgId" to intent.getStringExtra("msgId")))))
        //1.mc通知样式推和透传推送传输json方式
        if (intent.hasExtra("extras")) {
            val imJson = intent.getStringExtra("extras")
            MLog.v("McLaunch:$imJson")
            // pushMsg ends in a server query, so navigation and finish happen later in that
            // query's callbacks.
            pushMsg(imJson)
            return true
        }
        //2.SDK推送传参方式，直接把IMMessage实例穿过来
        if (intent.hasExtra("msg")) {
            try {
                val msg = intent.getSerializableExtra("msg") as IMMessage?
                msg?.apply {
                    MLog.v(msg)
                    // For a service-number message, the main screen opens first only if none is
                    // alive, and then the message goes to ServiceNoBean. Every other subtype just
                    // opens the main screen.
                    when (msg.messageSubType) {
                        MessageType.SubType.MESSAGE_SERVICE_NO -> {
                            if (!isAppAlive) {
                                toMainActivity(0)
                            }
                            ServiceNoBean.openServicePush(msg)
                        }
                        else -> {
                            toMainActivity(0)
                        }
                    }
                }
            } catch (t: Throwable) {
                // A payload that cannot be read, such as a failed cast, still lands on the main
                // screen.
                MLog.e(t)
                toMainActivity(0)
            }
            // Reached after any msg branch. toMainActivity may already have called finish.
            finish()
            return true

        } else {
            //3.自定义推送消息Id
            try {
                // An exception while reading extras is logged and falls through to returning
                // false, so launch then routes as for a normal start.
                if (!TextUtils.isEmpty(intent.extras.getString("msgId"))) {
                    queryFromUrl(intent.extras.getString("msgId"))
                    return true
                }
            } catch (e: Exception) {
                MLog.i(e.message)
            }
        }
        return false
    }

    private fun toMainActivity(index: Int) {
        MLog.i("McLaunchActivity toMainActivity")
        // Opens the web module for the fixed identifier with SINGLE_TOP and CLEAR_TOP. An existing
        // instance is reused and the activities above it are cleared. The update check is turned
        // on for this start.
        WebHelper.intent(this)
                .identifier("com.branoro.msd.wholesaleMall")
                .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .updateCheck(true)
                .start()
        finish()
    }

    private val isAppAlive: Boolean
        get() {
            // The app counts as running if any ModuleWebActivity is in AppManager's stack. Each
            // entry inspected up to the first match is logged.
            val stack = AppManager.getActivityStack()
            for (activity in stack) {
                MLog.d("isAppAlive: " + activity.javaClass.name)
                if (activity is ModuleWebActivity) {
                    return true
                }
            }
            return false
        }

    /**
     * 服务通知详情接口查询
     *
     * @param msgId
     */
    private fun queryFromUrl(msgId: String) {
        val map = HashMap<String, String>()
        map.put("messageId", msgId)
        // Sends messageId to the getMessage endpoint. trimEnd('/') keeps a base URL that ends in a
        // slash from producing a double slash. The request runs on the io scheduler, and the
        // callbacks run on the main thread because they start and finish activities.
        ServiceBean.getInstance().snRestClient.queryFromUrl(RestBean.baseUrl.trimEnd('/') + "/mc/v5/app/messagecenter/getMessage", map)
                .subscribeOn(Schedulers.io())
                .compose(Retry())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<JsonElement>>(this) {
                    override fun report(context: Context?, e: Throwable?) {
                        // Both report and onFailed fall back to opening the main screen.
                        toMainActivity(0)
                    }

                    override fun onFailed(e: Throwable?) {
                        MLog.e(e)
                        toMainActivity(0)
                    }

                    override fun onSuccess(result: Result<JsonElement>) {
                        val msgJson = result.data
                        MLog.i("msgJson: $msgJson")
                        if (msgJson != null) {
                            // The data is parsed as a PushMessage and transformed. The first entry
                            // of msgList and the subscription info are then posted as a
                            // ServiceOpenContentEvent. msgList is expected to hold at least one
                            // entry.
                            val msgPush = Gson().fromJson<PushMessage>(msgJson, PushMessage::class.java)
                            // When no web screen is alive, the main screen is started before the
                            // event is posted.
                            if (!isAppAlive) {
                                toMainActivity(0)
                            }
                            val servicePushInfo = ServiceNoBean.transform(msgPush)
                            val msgInfo = servicePushInfo.msgList.get(0)
                            val serviceInfo = servicePushInfo.subscribe
                            val pushEvent = ServiceOpenContentEvent(msgInfo, serviceInfo)
                            pushEvent.pushInfo = servicePushInfo
                            EventBus.getDefault().post(pushEvent)
                            finish()
                        } else {
                            if (result.data == null) {
                                toMainActivity(0)
                                return
                            }
                            val msgElement = (result.data as JsonObject).get("msg")
                            val iMMessage = Gson().fromJson<IMMessage>(msgElement, IMMessage::class.java)
                            if (!isAppAlive) {
                                toMainActivity(0)
                            }
                            ServiceNoBean.openServicePush(iMMessage)
                            finish()
                        }
                    }
                })

    }

    private fun pushMsg(imJson: String) {
        // An empty payload goes straight to the main screen.
        if (TextUtils.isEmpty(imJson)) {
            toMainActivity(0)
            return
        } else {
            var msgId: String? = ""
            var msgType: String? = ""
            try {
                // The id is read from msgId, falling back to the lowercase msgid. For example, a
                // payload with msgid set to 42 queries message 42.
                msgId = JSONObject(imJson).optString("msgId")
                if (TextUtils.isEmpty(msgId)) {
                    msgId = JSONObject(imJson).optString("msgid")
                }
                msgType = JSONObject(imJson).optString("msgType")
                if (TextUtils.isEmpty(msgType)) {
                    msgType = JSONObject(imJson).optString("msgtype")
                }
                queryFromUrl(msgId!!)
            } catch (e: Exception) {
                //兼容老版推送
                val jp = JsonParser()
                // Old-format fallback, taken when the payload is not a JSON object. Here extras
                // holds a JSON string literal, and its inner text is parsed into a PushJsonBean to
                // get msgId.
                val je = jp.parse(intent.getStringExtra("extras"))
                val te = Gson().fromJson<PushJsonBean>(je.asString, PushJsonBean::class.java)
                msgId = te.msgId
                queryFromUrl(msgId!!)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the login request is handled. RESULT_OK continues into launch, and any other result
        // closes the launcher.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                launch()
            } else {
                finish()
            }
        }
    }

    companion object {
        /**
         * Request code that matches the login screen's result in onActivityResult.
         */
        private const val REQUEST_LOGIN = 1

        /**
         * Marks the launch intent as a tapped push notification. fromPush routes only intents that
         * carry this action.
         */
        const val ACTION_PUSH = "com.branoro.ccs.push"
    }

    override fun onLoginSuccess(loginInfo: LoginInfo?) {
        MLog.i("McLaunchActivity onLoginSuccess")
        // A successful auto-login continues into the normal launch routing.
        launch()
    }

    override fun onLoginFail(throwable: Throwable?) {
        var errorMsg: String
        // An McHttpException's error code is mapped to a specific message through ErrorTipBean,
        // with the generic login error as the fallback. Any other failure shows the generic text.
        if (throwable is McHttpException) {
            var e = throwable as McHttpException
            errorMsg = ErrorTipBean.getErrorMsg(e.errorCode.toString(), getString(R.string.p_start_launch_login_error))
        } else {
            errorMsg = getString(R.string.p_start_launch_login_error)
        }
        ToastUtils.showShort(baseContext, errorMsg)
        // The login screen is started without a result request, and this activity closes, so that
        // later logins do not return here.
        startActivity(LoginActivity.intent(this).removeFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).get())
        finish()


    }

    override fun onLogout() {

    }
}
