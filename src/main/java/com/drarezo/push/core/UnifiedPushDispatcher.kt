/*
 * Turns push events into Parcelable payloads and passes each, with a fixed action name, to
 * UnifiedPushReceiver.sendPushData. Command results become UnifiedPushCommand; the other three
 * events become UnifiedPushMsg.
 */
package com.drarezo.push.core

import android.content.Context
import android.os.Parcelable

object UnifiedPushDispatcher {

    fun dispatchCommandResult(context: Context, type: Int, resultCode: Int, token: String?, extraMsg: String?, error: String?) {
        dispatch(context,
                "com.drarezo.push.ACTION_RECEIVE_COMMAND_RESULT",
                UnifiedPushCommand(type, resultCode, token, extraMsg, error))
    }

    /**
     * A message event has notifyId 0 and null title and content; notifications and clicks leave
     * the message field null instead.
     */
    fun dispatchMessage(context: Context, msg: String?, extraMsg: String?, keyValue: Map<String, String>?) {
        dispatch(context,
                "com.drarezo.push.ACTION_RECEIVE_MESSAGE",
                UnifiedPushMsg(0, null, null, msg, extraMsg, keyValue))
    }

    fun dispatchNotificationClick(context: Context, notifyId: Int, title: String?, content: String?, extraMsg: String?, keyValue: Map<String, String>?) {
        dispatch(context,
                "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION_CLICK",
                UnifiedPushMsg(notifyId, title, content, null, extraMsg, keyValue))
    }

    fun dispatchNotification(context: Context, notifyId: Int, title: String?, content: String?, extraMsg: String?, keyValue: Map<String, String>?) {
        dispatch(context,
                "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION",
                UnifiedPushMsg(notifyId, title, content, null, extraMsg, keyValue))
    }

    /**
     * Every public method funnels through here, so all events reach
     * UnifiedPushReceiver.sendPushData.
     */
    private fun dispatch(context: Context, action: String, data: Parcelable) {
        UnifiedPushReceiver.sendPushData(context, action, data)
    }

}
