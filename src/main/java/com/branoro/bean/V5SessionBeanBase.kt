/*
 * Contract for session data: the open session id, the unread count, and a name and uid for each
 * message.
 */
package com.branoro.bean

import com.drarezo.im.api.model.IMMessage

interface V5SessionBeanBase {
    fun getOpenSessionSid(): String?
    fun getUnReads():Int
    fun getFName(message: IMMessage): String
    fun getUid(message: IMMessage): String
}
