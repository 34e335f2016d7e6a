/*
 * Reports screen-off broadcasts to a listener. The constructor prepares a filter for
 * ACTION_SCREEN_OFF and an inner receiver, startWatch registers it with the stored context, and
 * stopWatch unregisters it, so the two calls must be paired. onReceive calls onLockPressed without
 * a null check, so the listener must be set before startWatch.
 */
package com.garrador.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PowerWatcher {
	private static final String TAG = "PowerWatcher";
	private IntentFilter mIntentFilter;
	private InnerRecevier mInnerRecevier;
	private Context mContext;
	private OnPowerPressedListener mOnPowerPressedListener;

	public PowerWatcher(Context context) {
		mContext = context;
		mIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mInnerRecevier = new InnerRecevier();
	}

	public void setOnPowerPressedListener(
			OnPowerPressedListener onPowerPressedListener) {
		mOnPowerPressedListener = onPowerPressedListener;
	}

	public void startWatch() {
		if (mInnerRecevier != null) {
			mContext.registerReceiver(mInnerRecevier, mIntentFilter);
		}
	}

	public void stopWatch() {
		if (mInnerRecevier != null) {
			mContext.unregisterReceiver(mInnerRecevier);
		}
	}

	class InnerRecevier extends BroadcastReceiver {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";

		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";

		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// 按power键，锁屏;
				mOnPowerPressedListener.onLockPressed();
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A screen-off intent that also carries reason "lock" (in any letter case) calls the
			// listener twice.
			if (null != reason) {
				if (reason.equalsIgnoreCase("lock")) {
					/**
					 * 锁屏时 返回： reason：lock
					 */
					mOnPowerPressedListener.onLockPressed();
				}
			}

		}
	}

	public interface OnPowerPressedListener {
		public void onLockPressed();
	}

	public InnerRecevier getmRecevier() {
		return mInnerRecevier;
	}

	/**
	 * Replacing the receiver between startWatch and stopWatch makes stopWatch unregister an object
	 * that was never registered.
	 */
	public void setmRecevier(InnerRecevier mRecevier) {
		this.mInnerRecevier = mRecevier;
	}
}
