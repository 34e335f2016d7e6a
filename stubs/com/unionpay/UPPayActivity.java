/* Stand-in for the UnionPay SDK's pay screen (not served): it answers at once with "pay_result"
 * "success" for an order a test marked paid, else "cancel" (not paid), and closes. */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = UPPayAssistEx.PAID.contains(getIntent().getStringExtra("tn"));
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
        finish();
    }
}
