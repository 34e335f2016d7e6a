/* Stand-in for the ICBC JFT checkout SDK's payment without the cashier screen (not served): no bank
 * server is here, so an order answers onError("unpaid") unless a test marks its param paid. */
package com.icbc.ndf.jft;

import android.app.Activity;

import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.utils.OrderResultCallBack;

import java.util.HashSet;
import java.util.Set;

public class PayNoActivity {
    static final Set<String> PAID = new HashSet<>();

    /** Tests only: the order with this param counts as paid (here and at the cashier). */
    public static void markPaid(String param) {
        PAID.add(param);
    }

    static void answer(String param, OrderResultCallBack callBack) {
        if (PAID.contains(param)) {
            callBack.onSuccess(new PayResultVO("paid"));
        } else {
            callBack.onError(new PayResultVO("unpaid"));
        }
    }

    public static void payForItem(String method, Activity activity, String param, OrderResultCallBack callBack) {
        answer(param, callBack);
    }
}
