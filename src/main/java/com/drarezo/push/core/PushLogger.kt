package com.drarezo.push.core

import android.util.Log

/**
 * Log of the push clients.
 */
object PushLogger {

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
