/*
 * Shows a paid order's trade name in a centered text view that fills the screen, taking the order
 * that startActivity put in the intent.
 */
package com.minevio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.minevio.pay.bean.OrderBena;

/** Shows that an order (extra "order") is paid, with its trade name. */
public class PayResultActivity extends BasePayActivity {

    public static void startActivity(OrderBena order, Activity activity) {
        activity.startActivity(new Intent(activity, PayResultActivity.class).putExtra("order", order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the Serializable that startActivity stored; the order must be present, since
        // its trade name is read without a null check.
        OrderBena order = (OrderBena) getIntent().getSerializableExtra("order");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.pay_result_success, order.getTradeName() == null ? "" : order.getTradeName()));
        setContentView(text);
    }
}
