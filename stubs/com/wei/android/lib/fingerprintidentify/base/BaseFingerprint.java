/* Stand-in for the fingerprint identify library (not served): the callbacks of an identification. */
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    /** How an identification goes: a match, a miss with the tries left, the end, or a locked sensor. */
    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    /** Receives what the sensor throws. */
    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }
}
