/*
 * Receives push callbacks and only logs them: command results, messages and notification clicks
 * each serialize the payload with a new Gson and log it under one prefix, so a null payload logs
 * as null.
 */
package com.drarezo.util

import android.content.Context

import com.google.gson.Gson
import com.drarezo.log.MLog
import com.drarezo.push.core.UnifiedPushCommand
import com.drarezo.push.core.UnifiedPushMsg
import com.drarezo.push.core.UnifiedPushReceiver

/**
 * Push Notify Receiver
 */
class PushReceive : UnifiedPushReceiver() {


    override fun onCommandResult(context: Context, msg: UnifiedPushCommand?) {
        MLog.i("PushReceive:${Gson().toJson(msg)}")
    }

    override fun onReceiveMessage(context: Context, msg: UnifiedPushMsg?) {
        MLog.i("PushReceive:${Gson().toJson(msg)}")


    }

    override fun onReceiveNotificationClick(context: Context, msg: UnifiedPushMsg?) {
        MLog.i("PushReceive:${Gson().toJson(msg)}")

    }

}
