package dalravex.cardrec;

import android.util.Log;

/**
 * The card screen's log, on while {@link RecCardManager#setUseLog} is on.
 */
final class DebugLog {

    private static final String TAG = "dalravex";

    private DebugLog() {
    }

    static void i(String msg) {
        if (RecCardManager.getInstance().isUseLog()) {
            Log.i(TAG, msg);
        }
    }

    static void d(String msg) {
        if (RecCardManager.getInstance().isUseLog()) {
            Log.d(TAG, msg);
        }
    }
}
