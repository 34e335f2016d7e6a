/* Stand-in for the fingerprint identify library (not served): the sensor is the platform's
 * FingerprintManager; this counts the tries and turns its callbacks into the library's. */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

@SuppressWarnings("deprecation")
public class FingerprintIdentify {
    /**
     * Only the platform FingerprintManager is used here, whereas the library also tries vendor
     * fingerprint APIs on devices that lack it.
     */
    private final FingerprintManager manager;
    private final BaseFingerprint.ExceptionListener exceptionListener;
    private CancellationSignal signal;
    private BaseFingerprint.FingerprintIdentifyListener listener;
    private int triesLeft;

    public FingerprintIdentify(Context context, BaseFingerprint.ExceptionListener exceptionListener) {
        this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.exceptionListener = exceptionListener;
    }

    public boolean isHardwareEnable() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (RuntimeException e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    public boolean isRegisteredFingerprint() {
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    /** Listens for a finger until one matches or maxTimes fingers did not. */
    public void startIdentify(int maxTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        this.listener = listener;
        this.triesLeft = maxTimes;
        resumeIdentify();
    }

    public void resumeIdentify() {
        if (listener == null || triesLeft <= 0 || !isFingerprintEnable()) {
            return;
        }
        cancelIdentify();
        signal = new CancellationSignal();
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                if (--triesLeft > 0) {
                    listener.onNotMatch(triesLeft);
                } else {
                    cancelIdentify();
                    listener.onFailed(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    listener.onStartFailedByDeviceLocked();
                } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    triesLeft = 0;
                    listener.onFailed(false);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }
}
