/* Stand-in for the UnionPay payment SDK (not served): startPay opens the stand-in pay screen
 * (UPPayActivity) for a result, which the starting activity's onActivityResult gets with the
 * extra "pay_result". No money moves: an order (tn) is unpaid unless a test marks it paid. */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class UPPayAssistEx {
    /** Request code of the pay screen's result. */
    public static final int REQUEST_CODE = 10;

    static final Set<String> PAID = new HashSet<>();

    /** Tests only: the order with this trade number counts as paid. */
    public static void markPaid(String tn) {
        PAID.add(tn);
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, UPPayActivity.class)
                .putExtra("tn", tn).putExtra("mode", mode), REQUEST_CODE);
        return 0;
    }
}
