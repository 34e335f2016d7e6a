/*
 * Wraps the FingerprintIdentify library. checkIdentify builds a fingerprint identifier and emits
 * it with its hardware, enrollment and enable flags, delivered on the Android main thread. A
 * caller keeps the returned CheckResult and calls startIdentify on it, with a listener such as
 * IdentifyResult. open and close switch the fingerprint lock settings in SettingBean.
 */
package com.drarezo.start.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.branoro.bean.SettingBean;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FingerprintHelper {

    private static final int MAX_TIMES = 5;

    private static Observable<CheckResult> getCheckResult(Context context) {
        // No subscribeOn here, so the identifier is built on whichever thread subscribes;
        // observeOn only moves the emission to the main thread.
        return Observable.just(context).map(context1 -> {
            FingerprintIdentify fingerprintIdentify = new FingerprintIdentify(context1, MLog::e);
            CheckResult checkResult = new CheckResult();
            checkResult.identify = fingerprintIdentify;
            checkResult.isHardwareEnable = fingerprintIdentify.isHardwareEnable();
            checkResult.isRegisteredFingerprint = fingerprintIdentify.isRegisteredFingerprint();
            checkResult.isFingerprintEnable = fingerprintIdentify.isFingerprintEnable();
            return checkResult;
        });
    }

    public static Observable<CheckResult> checkIdentify(Context context) {
        return getCheckResult(context).observeOn(AndroidSchedulers.mainThread());
    }

    public static void open() {
        // Turning fingerprint on also marks the lock as set, and LockBean only locks on foreground
        // when that flag is true.
        SettingBean.getInstance().setLockPatternSet(true);
        SettingBean.getInstance().setLockFingerprintEnable(true);
    }

    public static void close() {
        // The lock-set flag stays only for a user who has set a pattern.
        if (TextUtils.isEmpty(SettingBean.getInstance().getLockPattern())) {
            SettingBean.getInstance().setLockPatternSet(false);
        }
        SettingBean.getInstance().setLockFingerprintEnable(false);
    }

    public static class CheckResult {

        public boolean isHardwareEnable;

        public boolean isRegisteredFingerprint;

        public boolean isFingerprintEnable;

        public FingerprintIdentify identify;

        public void startIdentify(IdentifyResult identifyResult) {
            // Allows at most MAX_TIMES (5) attempts per identify session.
            identify.startIdentify(MAX_TIMES, identifyResult);
        }
    }

    /**
     * Every callback is empty, so subclasses override only the events they handle.
     */
    public static class IdentifyResult implements BaseFingerprint.FingerprintIdentifyListener {

        @Override
        public void onSucceed() {

        }

        @Override
        public void onNotMatch(int i) {

        }

        @Override
        public void onFailed(boolean b) {

        }

        @Override
        public void onStartFailedByDeviceLocked() {

        }
    }
}
