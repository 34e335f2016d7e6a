/*
 * Dispatches lifecycle events to a WalletExitWeb observer without reflection. Only ON_DESTROY is
 * acted on: it calls the observer's onDestroy so the observer leaves EventBus. ON_ANY dispatches
 * and every other event do nothing, because the observer declares only that one handler.
 */
package com.branoro.web.plugin;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class MideaWalletPlugin_WalletExitWeb_LifecycleAdapter implements GeneratedAdapter {
    final MideaWalletPlugin.WalletExitWeb mReceiver;

    MideaWalletPlugin_WalletExitWeb_LifecycleAdapter(MideaWalletPlugin.WalletExitWeb receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is supplied, the call runs only if the logger approves it.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
