/*
 * Reads and writes single values through a content provider in the app's own package instead of
 * keeping them in this object, which holds no state. Each put wraps one key and value in a fresh
 * Bundle and invokes the provider's save method. Each get invokes restore, receives a Bundle, and
 * reads the key from it, falling back to defValue when no Bundle comes back.
 */
package com.drarezo.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import com.drarezo.lifecycle.McLifecycleProvider

/**
 * Save in the Memory Cache
 */
class ProcessMemoryCache {

    fun getBoolean(context: Context, key: String?, defValue: Boolean): Boolean {
        // Bundle returns defValue when the key is missing or holds another type; for example,
        // after putInt(ctx, "a", 1), getLong(ctx, "a", 5) yields 5.
        return getCache(context)?.getBoolean(key, defValue) ?: defValue
    }

    fun getInt(context: Context, key: String?, defValue: Int): Int {
        return getCache(context)?.getInt(key, defValue) ?: defValue
    }

    fun getLong(context: Context, key: String?, defValue: Long): Long {
        return getCache(context)?.getLong(key, defValue) ?: defValue
    }

    fun getFloat(context: Context, key: String?, defValue: Float): Float {
        return getCache(context)?.getFloat(key, defValue) ?: defValue
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        // getString is called without a default, so a stored null also falls through to defValue.
        return getCache(context)?.getString(key) ?: defValue
    }

    fun <T : Parcelable?> getParcelable(context: Context, key: String?, defValue: T?): T? {
        return getCache(context)?.getParcelable(key) ?: defValue
    }

    fun putLong(context: Context, key: String?, value: Long) {
        val bundle = Bundle().also {
            it.putLong(key, value)
        }
        call(context, bundle)
    }

    fun putInt(context: Context, key: String?, value: Int) {
        val bundle = Bundle().also {
            it.putInt(key, value)
        }
        call(context, bundle)
    }

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        val bundle = Bundle().also {
            it.putBoolean(key, value)
        }
        call(context, bundle)
    }

    fun putFloat(context: Context, key: String?, value: Float) {
        val bundle = Bundle().also {
            it.putFloat(key, value)
        }
        call(context, bundle)
    }

    fun putString(context: Context, key: String?, value: String?) {
        val bundle = Bundle().also {
            it.putString(key, value)
        }
        call(context, bundle)
    }

    fun putParcelable(context: Context, key: String?, value: Parcelable?) {
        val bundle = Bundle().also {
            it.putParcelable(key, value)
        }
        call(context, bundle)
    }

    private fun call(context: Context, extras: Bundle) {
        val authority = "content://${context.packageName}.${McLifecycleProvider::class.java.simpleName}"
        val uri = Uri.parse(authority)
        context.contentResolver.call(uri, "save", null, extras)
    }

    private fun getCache(context: Context): Bundle? {
        val authority = "content://${context.packageName}.${McLifecycleProvider::class.java.simpleName}"
        val uri = Uri.parse(authority)
        return context.contentResolver.call(uri, "restore", null, null)
    }
}
