/*
 * Logging sink with five levels, d, e, i, v and w, each taking a tag and a message with an
 * optional Throwable; w can also take a Throwable alone.
 */
package com.drarezo.push.core

interface LogPrinter {

    fun d(tag: String, msg: String)

    fun d(tag: String, msg: String, throwable: Throwable)

    fun e(tag: String, msg: String)

    fun e(tag: String, msg: String, throwable: Throwable)

    fun i(tag: String, msg: String)

    fun i(tag: String, msg: String, throwable: Throwable)

    fun v(tag: String, msg: String)

    fun v(tag: String, msg: String, throwable: Throwable)

    fun w(tag: String, throwable: Throwable)

    fun w(tag: String, msg: String)

    fun w(tag: String, msg: String, throwable: Throwable)

}
