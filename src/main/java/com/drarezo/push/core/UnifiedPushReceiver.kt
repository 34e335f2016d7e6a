/*
 * Every callback defaults to doing nothing, so subclasses override only the ones they need.
 * onReceive routes each intent by its action and ignores actions it does not know. The payload
 * comes from the "data" extra that sendPushData writes.
 */
package com.drarezo.push.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * The app's side of push: receives the broadcasts that [UnifiedPushDispatcher] sends within the
 * app and calls the matching callback. Register it with [register] (or in the manifest).
 */
abstract class UnifiedPushReceiver : BroadcastReceiver(), IPushReceiver {

    /**
     * The type of getParcelableExtra is inferred from each callback's parameter. When the extra is
     * missing, the callback receives null, which is why every parameter is nullable.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_COMMAND_RESULT -> onCommandResult(context, intent.getParcelableExtra(EXTRA_DATA))
            ACTION_MESSAGE -> onReceiveMessage(context, intent.getParcelableExtra(EXTRA_DATA))
            ACTION_NOTIFICATION -> onReceiveNotification(context, intent.getParcelableExtra(EXTRA_DATA))
            ACTION_NOTIFICATION_CLICK -> onReceiveNotificationClick(context, intent.getParcelableExtra(EXTRA_DATA))
        }
    }

    /**
     * The receiver is registered on the application context, so it stays registered for as long as
     * the app's process lives, not just the passed context.
     */
    override fun register(context: Context) {
        val filter = IntentFilter()
        listOf(ACTION_COMMAND_RESULT, ACTION_MESSAGE, ACTION_NOTIFICATION, ACTION_NOTIFICATION_CLICK).forEach { filter.addAction(it) }
        // From API 33 the not-exported flag limits the receiver to broadcasts from this app. Older
        // versions lack the flag and use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.applicationContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.applicationContext.registerReceiver(this, filter)
        }
    }

    override fun onReceiveMessage(context: Context, msg: UnifiedPushMsg?) {}

    override fun onCommandResult(context: Context, msg: UnifiedPushCommand?) {}

    override fun onReceiveNotification(context: Context, msg: UnifiedPushMsg?) {}

    override fun onReceiveNotificationClick(context: Context, msg: UnifiedPushMsg?) {}

    companion object {
        const val ACTION_COMMAND_RESULT = "com.drarezo.push.ACTION_RECEIVE_COMMAND_RESULT"
        const val ACTION_MESSAGE = "com.drarezo.push.ACTION_RECEIVE_MESSAGE"
        const val ACTION_NOTIFICATION = "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION"
        const val ACTION_NOTIFICATION_CLICK = "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION_CLICK"
        private const val EXTRA_DATA = "data"

        /** Broadcasts the payload within this app under the action. */
        @JvmStatic
        fun sendPushData(context: Context, action: String, data: android.os.Parcelable) {
            // setPackage delivers the broadcast only to receivers in this app, which matches the
            // not-exported registration. The payload goes under the key that onReceive reads.
            context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(EXTRA_DATA, data))
        }
    }
}
