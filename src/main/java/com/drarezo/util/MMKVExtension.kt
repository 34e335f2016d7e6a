package com.drarezo.util

/**
 * MMKV Factory - MMKVExtension
 */
class MMKVExtension {
    /**
     * Cache keys are the mode digit followed by the ID. Mode 2 with ID "chat" gives "2chat", and
     * the default instance uses the bare digit, such as "1".
     */
    companion object {
        // Cached instances, keyed by mode followed by mmapID
        private val map = HashMap<String, McPreferences>()

        /**
         * Obtain an McPreferences instance.
         * @param mmapID: customize unique ID for each McPreferences.
         */
        fun mmkvWithIDcrypt(mmapID: String): McPreferences {
            // Always multi-process here. A single-process entry cached earlier for the same ID
            // stays in the map.
            val mode = McPreferences.MULTI_PROCESS_MODE
            var ret = map[mode.toString() + mmapID]
            if (ret == null) {
                ret = McPreferencesImpl(mmapID, mode)
                map[mode.toString() + mmapID] = ret
                return ret
            } else
                return ret
        }

        /**
         * Obtain an McPreferences instance.
         * @param mmapID: customize unique ID for each McPreferences.
         * @param mode: SINGLE_PROCESS_MODE or MULTI_PROCESS_MODE
         */
        fun mmkvWithIDcrypt(mmapID: String, mode: Int): McPreferences {
            // Asking for any mode other than single-process drops a cached single-process instance
            // for this ID. A later single-process request then builds a new one.
            if (mode != McPreferences.SINGLE_PROCESS_MODE) {
                val realKey = McPreferences.SINGLE_PROCESS_MODE.toString() + mmapID
                map.remove(realKey)
            }
            var ret = map[mode.toString() + mmapID]
            if (ret == null) {
                ret = McPreferencesImpl(mmapID, mode)
                map[mode.toString() + mmapID] = ret
                return ret
            } else
                return ret
        }

        /**
         * Obtain the default singleton McPreferences instance.
         */
        fun defaultMMKV(): McPreferences {
            // Prefers a cached multi-process default, then a cached single-process one, and only
            // then creates a single-process default.
            var ret = map[McPreferences.MULTI_PROCESS_MODE.toString()]
            if (ret == null) {
                ret = map[McPreferences.SINGLE_PROCESS_MODE.toString()]
            }
            if (ret == null) {
                ret = McPreferencesImpl(null, McPreferences.SINGLE_PROCESS_MODE)
                map[McPreferences.SINGLE_PROCESS_MODE.toString()] = ret
                return ret
            } else
                return ret
        }

        /**
         * Obtain the default singleton McPreferences instance.
         * @param mode: SINGLE_PROCESS_MODE or MULTI_PROCESS_MODE
         */
        fun defaultMMKV(mode: Int): McPreferences {
            // A non-single mode evicts the cached single-process default, the same way the ID
            // variant evicts by ID.
            if (mode != McPreferences.SINGLE_PROCESS_MODE) {
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString())
            }
            var ret = map[mode.toString()]
            if (ret == null) {
                ret = McPreferencesImpl(null, mode)
                map[mode.toString()] = ret
                return ret
            } else
                return ret
        }

        /**
         * ProcessMemoryCache
         */
        fun memoryKV(): ProcessMemoryCache {
            // Returns a new object on every call. It holds no state, and every read and write goes
            // through the content provider.
            return ProcessMemoryCache()
        }
    }
}
