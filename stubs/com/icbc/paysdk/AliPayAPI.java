/* Stand-in for the ICBC pay SDK's ali-app payment (not served): no bank server or ali app is
 * here, so an order answers "unpaid" unless a test marks its transaction data paid. */
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.ThirdPayReq;

import java.util.HashSet;
import java.util.Set;

public class AliPayAPI {
    /** The SDK's answer to a payment. */
    public interface ResultCallback {
        void onResult(String result);
    }

    private static final AliPayAPI INSTANCE = new AliPayAPI();
    private final Set<String> paid = new HashSet<>();

    public static AliPayAPI getInstance() {
        return INSTANCE;
    }

    /** Tests only: the order with this transaction data counts as paid. */
    public void markPaid(String tranData) {
        paid.add(tranData);
    }

    public void doAliPay2(Activity activity, ThirdPayReq req, ResultCallback callback) {
        callback.onResult(paid.contains(req.getTranData()) ? "paid" : "unpaid");
    }
}
