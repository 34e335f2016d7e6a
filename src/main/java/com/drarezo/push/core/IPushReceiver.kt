/*
 * Callbacks for unified push events: receiver registration, messages, command results,
 * notifications and notification clicks, each given a Context and a payload that may be null.
 */
package com.drarezo.push.core

import android.content.Context

interface IPushReceiver {
    fun register(context: Context)

    fun onReceiveMessage(context: Context, msg: UnifiedPushMsg?)

    fun onCommandResult(context: Context, msg: UnifiedPushCommand?)

    fun onReceiveNotification(context: Context, msg: UnifiedPushMsg?)

    fun onReceiveNotificationClick(context: Context, msg: UnifiedPushMsg?)

}
