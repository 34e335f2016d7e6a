/*
 * Dispatches activity lifecycle events to a WXPayPlugin.WXPay observer. Only ON_DESTROY is acted
 * on, by calling its onDestroy, and ON_ANY passes are ignored.
 */
package com.branoro.ccs.plugin;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class WXPayPlugin_WXPay_LifecycleAdapter implements GeneratedAdapter {
	final WXPayPlugin.WXPay mReceiver;

	WXPayPlugin_WXPay_LifecycleAdapter(WXPayPlugin.WXPay receiver) {
		this.mReceiver = receiver;
	}

	@Override
	public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
		boolean hasLogger = logger != null;
		if (onAny) {
			return;
		}

		if (event == Lifecycle.Event.ON_DESTROY) {
			// When a logger is present, the call runs only if the logger approves this method name
			// for call type 1.
			if (!hasLogger || logger.approveCall("onDestroy", 1)) {
				this.mReceiver.onDestroy();
			}

			return;
		}
	}
}
