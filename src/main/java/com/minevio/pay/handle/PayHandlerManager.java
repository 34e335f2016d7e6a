package com.minevio.pay.handle;

import android.util.Log;

/**
 * Tells the pay SDK's state changes (what, arg1, arg2; 0, 0, 1: the QR payment timed out); the
 * SDK's messages are logged under "paydebug".
 */
public class PayHandlerManager {
    public static void notifyMessage(int what, int arg1, int arg2) {
        Log.i("paydebug", "pay state " + what + "/" + arg1 + "/" + arg2);
    }
}
