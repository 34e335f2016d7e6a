/*
 * Runnable that shows a PayToast on the given activity, with the string resolved from the resource
 * id only when it runs.
 */
package com.minevio.pay.activity;

import com.minevio.pay.utils.PayToast;

final class ToastRunnable implements Runnable {
	private BasePayActivity activity;
	private final int messageResId;

	ToastRunnable(BasePayActivity activity, int messageResId) {
		this.activity = activity;
		this.messageResId = messageResId;
	}

	@Override
	public final void run() {
		new PayToast().showToast(activity, activity.getString(messageResId));
	}
}
