/* Stand-in for the ICBC JFT checkout SDK's cashier (not served): it opens no screen and answers as
 * PayNoActivity does: unpaid unless a test marked the order paid. */
package com.icbc.ndf.jft;

import android.app.Activity;

import com.icbc.ndf.jft.utils.OrderResultCallBack;

public class PayActivity {
    public static void openPayActivity(Activity activity, String param, OrderResultCallBack callBack) {
        PayNoActivity.answer(param, callBack);
    }

    /** Closes the cashier; the stand-in shows none. */
    public static void finishPayActivity() {
    }
}
