/*
 * Shows text for Toast.LENGTH_SHORT; it holds no state, so each caller may create one.
 */
package com.minevio.pay.utils;

import android.content.Context;
import android.widget.Toast;

/** The pay SDK's short toast. */
public class PayToast {
    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
