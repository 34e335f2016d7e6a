/*
 * Each call checks printer anew, so setting or clearing it takes effect at once, and only one of
 * the two outputs receives a given line.
 */
package com.drarezo.push.core

import android.util.Log

/**
 * The push module's log. It writes to the system log unless another [LogPrinter] is set.
 */
object PushLogger : LogPrinter {

    /**
     * JvmStatic lets Java read and set this as a static property; null sends everything to
     * android.util.Log.
     */
    @JvmStatic
    var printer: LogPrinter? = null

    /**
     * The elvis falls through only when printer is null: a set printer returns Unit, which is not
     * null, so the system log is skipped.
     */
    override fun d(tag: String, msg: String) { printer?.d(tag, msg) ?: Log.d(tag, msg) }

    override fun d(tag: String, msg: String, throwable: Throwable) { printer?.d(tag, msg, throwable) ?: Log.d(tag, msg, throwable) }

    override fun e(tag: String, msg: String) { printer?.e(tag, msg) ?: Log.e(tag, msg) }

    override fun e(tag: String, msg: String, throwable: Throwable) { printer?.e(tag, msg, throwable) ?: Log.e(tag, msg, throwable) }

    override fun i(tag: String, msg: String) { printer?.i(tag, msg) ?: Log.i(tag, msg) }

    override fun i(tag: String, msg: String, throwable: Throwable) { printer?.i(tag, msg, throwable) ?: Log.i(tag, msg, throwable) }

    override fun v(tag: String, msg: String) { printer?.v(tag, msg) ?: Log.v(tag, msg) }

    override fun v(tag: String, msg: String, throwable: Throwable) { printer?.v(tag, msg, throwable) ?: Log.v(tag, msg, throwable) }

    override fun w(tag: String, throwable: Throwable) { printer?.w(tag, throwable) ?: Log.w(tag, throwable) }

    override fun w(tag: String, msg: String) { printer?.w(tag, msg) ?: Log.w(tag, msg) }

    override fun w(tag: String, msg: String, throwable: Throwable) { printer?.w(tag, msg, throwable) ?: Log.w(tag, msg, throwable) }
}
