package com.drarezo.util

import com.branoro.connect.BuildConfig

/**
 * Reads the app's build settings ([BuildConfig] fields) by name, with a default for a name the
 * build does not define.
 */
class BuildConfigHelper {
    companion object {
        private fun value(name: String): Any? = try {
            BuildConfig::class.java.getField(name).get(null)
        } catch (e: ReflectiveOperationException) {
            null
        }

        fun bool(name: String, default: Boolean): Boolean = value(name) as? Boolean ?: default

        fun string(name: String): String? = value(name)?.toString()

        fun integer(name: String, default: Int): Int = value(name) as? Int ?: default

        /** Base URL of the device-management server. */
        fun mdmApi(): String = string("MDM_API") ?: ""

        /** Base URL of the scan-to-login server. */
        fun masScanLoginUrl(): String = string("MAS_SCAN_LOGIN_URL") ?: ""
    }
}
