/*
 * Implements McPreferences by forwarding every read and write to one MMKV instance opened in the
 * constructor. Writes go straight to MMKV, so edit returns this object and commit only forwards to
 * MMKV's commit. Unless a caller passes its own key, the store is opened with the class's built-in
 * crypt key, which resetCryptKeyToDefault restores later.
 */
package com.drarezo.util

import android.content.SharedPreferences
import android.os.Parcelable

import com.tencent.mmkv.MMKV

import java.io.File

/**
 * Extension for SharePreference
 */
class McPreferencesImpl(mmapID: String?, val mode: Int, cryptKey: String? = MMKV_CRYPT_KEY) : McPreferences {


    /**
     * A null or empty mmapID opens MMKV's default store; any other ID opens or creates the store
     * named by it, in the given process mode.
     */
    val mmkv: MMKV = if (mmapID.isNullOrEmpty()) {
        MMKV.defaultMMKV(mode, cryptKey)
    } else {
        MMKV.mmkvWithID(mmapID, mode, cryptKey)
    }


    companion object {
        private const val IMPORT_FLAG = "importFlag"
        private const val MMKV_CRYPT_KEY = "drarezo"

        /**
         * Delete
         */
        fun delete(mmapID: String) {
            // Removes the data file and its companion .crc file named after mmapID from the MMKV
            // root directory; File.delete results are ignored, so a missing file raises no error.
            val file = File(MMKV.getRootDir(), mmapID)
            file.delete()
            val crc = File(MMKV.getRootDir(), "$mmapID.crc")
            crc.delete()
        }
    }


    override fun contains(key : String?): Boolean {
        return mmkv.contains(key)
    }

    override fun getBoolean(key : String?, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }

    override fun getInt(key : String?, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun getLong(key : String?, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    override fun getFloat(key : String?, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun getStringSet(key : String?, defValues: Set<String>?): Set<String>? {
        return mmkv.getStringSet(key, defValues)
    }

    override fun getString(key : String?, defValue: String?): String? {
        return mmkv.getString(key, defValue)
    }

    override fun clear(): McPreferences {
        mmkv.clear()
        return this
    }

    override fun putLong(key : String?, value: Long): McPreferences {
        mmkv.putLong(key, value)
        return this
    }

    override fun putInt(key : String?, value: Int): McPreferences {
        mmkv.putInt(key, value)
        return this
    }

    override fun remove(key : String?): McPreferences {
        mmkv.remove(key)
        return this
    }

    override fun putBoolean(key : String?, value: Boolean): McPreferences {
        mmkv.putBoolean(key, value)
        return this
    }

    override fun putStringSet(key : String?, values: Set<String>?): McPreferences {
        mmkv.putStringSet(key, values)
        return this
    }

    override fun putFloat(key : String?, value: Float): McPreferences {
        mmkv.putFloat(key, value)
        return this
    }

    override fun putString(key : String?, value: String?): McPreferences {
        mmkv.putString(key, value)
        return this
    }

    override fun putParcelable(key: String, value: Parcelable): McPreferences {
        mmkv.encode(key, value)
        return this
    }

    override fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun size(): Long {
        return mmkv.count()
    }



    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        // One-time migration: the flag lives in this same store, so it shows up in allKeys, getAll
        // and size, and clear() erases it, which lets a later call import again.
        if (!mmkv.getBoolean(IMPORT_FLAG, false)) {
            mmkv.importFromSharedPreferences(preferences)
            // The source preferences are emptied synchronously before the flag is written, so once
            // the flag is set a second call skips both the import and the clearing.
            preferences.edit().clear().commit()
            mmkv.putBoolean(IMPORT_FLAG, true)
        }
    }

    override fun edit(): McPreferences {
        return this
    }

    override fun commit(): Boolean {
        return mmkv.commit()
    }

    override fun getAll(): MutableMap<String, *> {
        return mmkv.all
    }

    override fun allKeys(): Array<String> {
        return mmkv.allKeys()
    }

    override fun resetCryptKeyToDefault() {
        mmkv.reKey(MMKV_CRYPT_KEY)
    }

    override fun cryptKey(): String? {
        return mmkv.cryptKey()
    }

}
