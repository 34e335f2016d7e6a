/*
 * Declares what a push provider implements: setup from a Context and PushConfig, a support check
 * for the device, register and unregister for an account, tag and alias management, and read-only
 * token, account and name.
 */
package com.drarezo.push.core

import android.content.Context

interface IPushClient {

    val token: String?
    val account:String?
    val name: String?

    /**
     * 初始化上下文
     */
    fun initContext(context: Context, config: PushConfig)

    /**
     * 是否支持某个第三方推送
     */
    fun isSupport(context: Context): Boolean

    fun register(account: String, token: String?, lang: String?)

    fun unRegister()

    fun addTag(tag: String)

    fun deleteTag(tag: String)

    fun bindAlias(alias: String)

    fun unBindAlias(alias: String)

    /**
     * 是否是第三方
     */
    val isOem: Boolean

}
