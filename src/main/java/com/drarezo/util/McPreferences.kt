/*
 * Declares a key-value store that is both a SharedPreferences and its own Editor, so each put
 * returns the same McPreferences for chaining and edit-style code runs on one object. The
 * companion builds McPreferencesImpl instances and hands file deletion to it. init must run before
 * any instance is opened, because the MMKV backing store needs its root directory to be set first.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Parcelable
import android.text.TextUtils

import com.tencent.mmkv.MMKV

/**
 * Extension for SharePreference
 */
@Suppress("DEPRECATION")
interface McPreferences : SharedPreferences, SharedPreferences.Editor {
    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        /**
         * An explicit null cryptKey here replaces the implementation's default key, while the
         * two-argument overload keeps that default.
         */
        @Deprecated(message = "Custom cryptKey is deprecated", replaceWith = ReplaceWith(expression = "McPreferences.newInstance(mmapID, mode)", imports = ["com.drarezo.util.McPreferences.Companion"]))
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE, cryptKey: String? = null): McPreferences {
            return McPreferencesImpl(mmapID, mode, cryptKey)
        }

        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE): McPreferences {
            return McPreferencesImpl(mmapID, mode)
        }

        /**
         * Builds a new default-store instance on every read rather than caching one.
         */
        val default: McPreferences
            get() = McPreferencesImpl(null, SINGLE_PROCESS_MODE)

        /**
         * Init the Root Dir
         */
        fun init(context: Context) {
            // Initializes only when no root directory is set yet, so repeated calls leave the
            // existing setup in place.
            if (TextUtils.isEmpty(MMKV.getRootDir())) {
                MMKV.initialize(context)
            }
        }

        /**
         * Delete correspond MMKV file
         */
        fun delete(mmapID: String) {
            McPreferencesImpl.delete(mmapID)
        }
    }

    fun cryptKey(): String?

    override fun putBoolean(key: String?, value: Boolean): McPreferences

    override fun putInt(key: String?, value: Int): McPreferences

    override fun putFloat(key: String?, value: Float): McPreferences

    override fun putLong(key: String?, value: Long): McPreferences

    override fun putStringSet(key: String?, values: Set<String>?): McPreferences

    fun importFromSharedPreferences(preferences: SharedPreferences)

    fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T?

    fun putParcelable(key: String, value: Parcelable): McPreferences

    override fun putString(key: String?, value: String?): McPreferences

    override fun remove(key: String?): McPreferences

    override fun clear(): McPreferences

    /**
     * apply forwards to commit, so it runs the same synchronous path and drops commit's Boolean
     * result.
     */
    override fun apply() {
        commit()
    }

    fun allKeys(): Array<String>

    override fun registerOnSharedPreferenceChangeListener(listener: OnSharedPreferenceChangeListener?) {}

    override fun unregisterOnSharedPreferenceChangeListener(listener: OnSharedPreferenceChangeListener?) {}

    fun size(): Long

    fun resetCryptKeyToDefault()
}
