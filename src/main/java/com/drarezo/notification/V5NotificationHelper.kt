/*
 * Builds and posts the app's status-bar notifications, and also creates the notification channels
 * and opens their system settings screens. One process-wide instance is built from the application
 * context. Its init block registers activity lifecycle callbacks and, on Android O and later,
 * creates the message and "other" channels. IM session updates go through notify(IMSession), which
 * applies foreground, setting and message filters, then picks a target screen by session type and
 * posts on the message channel. The other notify overloads post generic notifications on the
 * "other" channel, and the cancel methods remove them by id, by channel or all together.
 */
package com.drarezo.notification

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.text.TextUtils

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.im.api.manager.SidManager
import com.drarezo.im.api.manager.UserManager
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.SidType
import com.drarezo.lifecycle.McAppContext
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.RomUtils
import com.drarezo.util.StringUtils
import com.branoro.bean.SettingBean
import com.branoro.ccs.R

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

/**
 * Wraps the application context, so getSystemService, packageName and startActivity all act on the
 * app rather than on any activity.
 */
class V5NotificationHelper(private val mcAppContext: McAppContext) : ContextWrapper(mcAppContext.applicationContext) {

    companion object {
        /**
         * Intent extra set on chat and group-notice click intents; onActivityResumed checks it on
         * the activity that was opened from a notification.
         */
        private const val EXTRA_REFRESH_UNREAD = "refreshUnread"

        /**
         * Every click intent built here carries the posted notification id under this key.
         */
        private const val EXTRA_NOTIFICATION_ID = "notificationId"
        /**
         * Fixed request code for the ongoing notification, so for the same action each call reuses
         * one PendingIntent and FLAG_UPDATE_CURRENT replaces its extras.
         */
        private const val REQUEST_CODE_CLICK = 1

        /**
         * The static field holds only an application-context wrapper.
         */
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: V5NotificationHelper? = null

        /**
         * Double-checked locking creates the instance once. The given context's applicationContext
         * must be a McAppContext, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun getInstance(context: Context): V5NotificationHelper {
            if (INSTANCE == null) {
                synchronized(V5NotificationHelper::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = V5NotificationHelper(context.applicationContext as McAppContext)
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * Message channel id: a fixed id when RomUtils reports a Xiaomi ROM, otherwise the string
         * resource found by name.
         */
        @JvmStatic
        fun getMsgChannelId(context: Context): String {
            return if (RomUtils.isXiaomi()) "pre84" else StringUtils.getStringByName(context, "notification_channel_msg_id")
        }

        @JvmStatic
        fun getOtherChannelId(context: Context): String {
            return StringUtils.getStringByName(context, "notification_channel_other_id")
        }

        @JvmStatic
        fun getOtherChannelName(context: Context): String {
            return StringUtils.getStringByName(context, "notification_channel_other_name")
        }
    }

    /**
     * Registers lifecycle callbacks on the Application so resumed activities can be checked for
     * EXTRA_REFRESH_UNREAD.
     */
    init {
        (applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityResumed(activity: Activity) {
                if (activity?.intent?.getBooleanExtra(EXTRA_REFRESH_UNREAD, false) == true) {
                    val sid = activity.intent.getStringExtra("sid")
                    Observable.fromCallable {

                    }.subscribeOn(Schedulers.io()).subscribe()
                }
            }
        })
        // Channels exist only from API 26. Creating an existing channel again does not fail, so
        // running this on every construction is harmless. The deletes remove channels with these
        // ids from the app's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val msgChannel = getMsgChannelId(this)
            createNotificationChannel(msgChannel, StringUtils.getStringByName(this, "notification_channel_msg_name"))
            createNotificationChannel(getOtherChannelId(this), getOtherChannelName(this))
            deleteNotificationChannel(packageName)
            deleteNotificationChannel("filedownloader_channel")
            deleteNotificationChannel("com.drarezo.mail.service.StartServiceCompact")
        }
    }


    /**
     * The channel gets high importance, vibration and full lock-screen visibility. On API 26 and
     * later these settings, not the builder defaults, decide how notifications on the channel
     * alert.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(channelId: String, channelName: String) {
        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.description = channelName
        channel.enableVibration(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun deleteNotificationChannel(channelId: String) {
        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.deleteNotificationChannel(channelId)
    }

    /**
     * Opens the system settings page for one channel. FLAG_ACTIVITY_NEW_TASK is needed because
     * this context is not an activity. The resolveActivity check skips the launch on devices with
     * no matching settings screen, which avoids ActivityNotFoundException.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun openChannelSetting(channelId: String) {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            this.startActivity(intent)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun openNotificationSetting() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            this.startActivity(intent)
        }
    }

    /**
     * Every other notify path ends here. Posting again with the same id replaces the shown
     * notification.
     */
    fun notify(id: Int, builder: NotificationCompat.Builder) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, builder.build())
    }

    /**
     * The id comes from the title, so two calls with the same title, e.g. "Update", share one id
     * and the second replaces the first.
     */
    fun notify(contentTitle: String, contentText: String) {
        notify(contentTitle.hashCode(), contentTitle, contentText)
    }

    fun notify(notificationId: Int, contentTitle: String, contentText: String) {
        notify(getOtherChannelId(this), notificationId, contentTitle, contentText)
    }

    fun notify(channelId: String, notificationId: Int, contentTitle: String, contentText: String) {
        notify(notificationId, createDefaultNotificationBuilder(channelId, notificationId, contentTitle, contentText))
    }

    /**
     * Picks which launcher screen a click opens: MainActivity when MucSdk.canLogin() is true,
     * otherwise SplashActivity.
     */
    fun getAction(): String {
        return if (MucSdk.canLogin()) "$packageName.MainActivity" else "$packageName.SplashActivity"
    }

    /**
     * Posts an ongoing notification on the "other" channel. It is not auto-cancelled and stays
     * until cancel(notificationId) or a cancel-all call.
     */
    fun notifyTrackReceiver(notificationId: Int, contentTitle: String, contentText: String) {
        val clickIntent = android.content.Intent(getAction())
        clickIntent.flags = (android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        clickIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        val clickPendingIntent = android.app.PendingIntent.getActivity(this,
                REQUEST_CODE_CLICK,
                clickIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(this,
                getOtherChannelId(this)).setSmallIcon(R.drawable.ic_statusbar)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(contentText)
                .setAutoCancel(false)
                .setContentIntent(clickPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = builder.build()
        // This assignment replaces every flag that build() set with FLAG_ONGOING_EVENT alone,
        // which makes the notification non-dismissable by swipe.
        notification.flags = Notification.FLAG_ONGOING_EVENT
        manager.notify(notificationId, notification)
    }

    /**
     * Returns a builder for a generic notification whose click opens MainActivity with the
     * notification id attached.
     */
    fun createDefaultNotificationBuilder(channelId: String, notificationId: Int, contentTitle: String, contentText: String): NotificationCompat.Builder {
        // The time-based request code gives each notification its own PendingIntent, so a later
        // one cannot overwrite an earlier one's extras. toInt keeps only the low 32 bits, so the
        // value may be negative.
        val clickRequestCode = System.currentTimeMillis().toInt()
        val clickIntent = android.content.Intent(packageName + ".MainActivity")
        clickIntent.flags = (android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        clickIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        val clickPendingIntent = android.app.PendingIntent.getActivity(this,
                clickRequestCode,
                clickIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(this,
                channelId).setSmallIcon(R.drawable.mc_ic_notification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(contentText)
                .setPriority(Notification.PRIORITY_HIGH) // 设置该通知优先级
                .setContentIntent(clickPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL) // 向通知添加声音、闪灯和震动效果
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)//lock

        // Below API 26 there are no channels, so setBuilderExtra replaces DEFAULT_ALL with the
        // user's sound and vibrate choices.
        val SDK_INT = Build.VERSION.SDK_INT
        if (SDK_INT < Build.VERSION_CODES.O) {
            setBuilderExtra(builder)
        }
        return builder
    }

    /**
     * Posts each session in iteration order. Each uses its own imSession.id, so sessions do not
     * replace each other.
     */
    fun notify(collection: Collection<IMSession>) {
        collection.forEach {
            notify(it)
        }
    }


    /**
     * Ordered gates: while the app is in the foreground, message-channel notifications are cleared
     * and nothing is posted. Next come the global notify setting, muting while the PC is online,
     * and filter().
     */
    @SuppressLint("RestrictedApi")
    fun notify(imSession: IMSession) {
        if (!mcAppContext.isAppBackground){
            cancelByChannel(getMsgChannelId(this))
            return
        }
        if (!SettingBean.getInstance()
                        .isNotifyMessageEnableByCacheInfo) return
        val userManager = UserManager.get()
        if (userManager.isPcOnline && SettingManager.get().isMuteAlerts) {
            return
        }
        if (filter(imSession)) return
        // When plain text is off, a generic resource string hides the content. Otherwise, with
        // unread = 3 and subTitle "hi" the text is "[3]hi", and with unread = 1 it is just "hi".
        val text: String = if (!SettingBean.getInstance().showMessagePlain()) StringUtils.getStringByName(this, "p_session_got_new_msg") else if (imSession.unread > 1) ("[" + imSession.unread + "]" + imSession.subTitle) else imSession.subTitle

        val appkey = SidManager.get().getCrossDomainAppkey(imSession.sid)
        val clientAppKey = MIMClient.getAppKey()
        // The session type chooses the target screen. Chat and group notice intents set
        // EXTRA_REFRESH_UNREAD, the service-number intent carries the message itself, and any
        // other type opens MainActivity.
        val intent: Intent = when (SidManager.get().getType(imSession.sid)) {
            SidType.CONTACT, SidType.GROUPCHAT -> {
                Intent(packageName + ".V5ChatActivity").apply {
                    putExtra("sid", imSession.sid)
                    putExtra("name", imSession.name)
                    putExtra("uid", imSession.uid)
                    putExtra("appkey", appkey)
                    putExtra(EXTRA_REFRESH_UNREAD, true)
                }
            }
            SidType.SERVICE_NO -> {
                Intent(packageName + ".push").apply {
                    // The message is sent as a Serializable extra, so its runtime type must be
                    // Serializable or putting the extra fails.
                    putExtra("msg", imSession.message as Serializable?)
                }
            }
            SidType.GROUP_NOTICE -> {
                Intent(packageName + ".GroupNoticeActivity").apply {
                    putExtra("sid", imSession.sid)
                    putExtra(EXTRA_REFRESH_UNREAD, true)
                }
            }
            else -> {
                Intent(packageName + ".MainActivity")
            }
        }.apply {
            // Runs on whichever intent the branch returned, so every target gets the same flags
            // and notification id.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_NOTIFICATION_ID, imSession.id)
        }

        // The request code comes from the sid, so repeat notifications for one session reuse one
        // PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras.
        val contentPendingIntent = PendingIntent.getActivity(this, imSession.sid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(this, getMsgChannelId(this))
                .setSmallIcon(R.drawable.mc_ic_notification) //set icon for notification
                .setContentTitle(imSession.name) //set title of notification
                .setContentText(text) //message text
                .setTicker(text)
                .setPriority(Notification.PRIORITY_HIGH) // 设置该通知优先级
                .setContentIntent(contentPendingIntent)//set intent, a pending intent is preferred.
                .setDefaults(Notification.DEFAULT_ALL) // 向通知添加声音、闪灯和震动效果
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)//lock
        val SDK_INT = Build.VERSION.SDK_INT

        if (SDK_INT < Build.VERSION_CODES.O) {
            setBuilderExtra(builder)
        }
        // Content becomes visible on the lock screen only when plain text is enabled. Otherwise it
        // stays private.
        if (SettingBean.getInstance().showMessagePlain()) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        // Posting with imSession.id replaces the session's earlier notification instead of
        // stacking a new one.
        notify(imSession.id, builder)
    }

    /**
     * 过滤不弹出通知的消息
     */
    fun filter(imSession: IMSession): Boolean {
        // Returns true to suppress. A session with no message is never shown.
        val message = imSession.message ?: return true
        if (message.isSender) return true//自己发的消息不通知
        if (message.messageType == MessageType.MESSAGE_NOTIFICATION_NORMAL && message.messageSubType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP) {
            return true//p2p红包消息不通知
        }
        // With do-not-disturb on for this sid, only messages whose isAtMe is nonzero get through.
        // If needNotify is true, the message always passes.
        return !SettingBean.getInstance().needNotify(imSession.sid) && message.isAtMe.toInt() == 0//设置勿扰则只收@我的消息通知
    }

    /**
     * Maps the two cached preferences to builder defaults: both on gives DEFAULT_ALL, only sound
     * gives DEFAULT_SOUND, only vibrate gives DEFAULT_VIBRATE, and neither leaves just the lights.
     */
    private fun setBuilderExtra(builder: NotificationCompat.Builder) {
        val isSound = SettingBean.getInstance().isMessageVoiceEnableByCacheInfo
        val isVibrate = SettingBean.getInstance().isMessageVibrateEnableByCacheInfo

        if (isSound && isVibrate)
            builder.setDefaults(Notification.DEFAULT_ALL)//声音震动
        else if (isSound)
            builder.setDefaults(Notification.DEFAULT_SOUND)//声音
        else if (isVibrate)
            builder.setDefaults(Notification.DEFAULT_VIBRATE)//震动
        else
            builder.setDefaults(Notification.DEFAULT_LIGHTS)//灯光
    }

    fun cancel(id: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }


    /**
     * Removes only the active notifications whose channel id matches. Below API 26 it does
     * nothing, because activeNotifications and channel ids are read only inside the version check.
     */
    fun cancelByChannel(channelId: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (statusBarNotification in manager.activeNotifications) {
                val notification = statusBarNotification.notification
                if (TextUtils.equals(notification.channelId, channelId)) {
                    manager.cancel(statusBarNotification.id)
                }
            }
        }
    }
    fun cancelAll(){
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager?.cancelAll()
    }
    /**
     * Cancels every active notification whose channel is not in the given list. With no arguments
     * it cancels all of them, and below API 26 it does nothing.
     */
    fun cancelAllExclude(vararg excludeChannelId: String){
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (s in manager.activeNotifications) {
                if (!excludeChannelId.any { TextUtils.equals(it,s.notification.channelId) }){
                    manager.cancel(s.id)
                }
            }
        }
    }
}
