package com.minevio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.minevio.pay.bean.OrderBena;

import java.text.NumberFormat;

/** Shows a paid order: its trade name and amount (extra "order"). */
public class PayResultActivity extends BasePayActivity {

    public static void startActivity(OrderBena order, Activity activity) {
        activity.startActivity(new Intent(activity, PayResultActivity.class).putExtra("order", order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderBena order = (OrderBena) getIntent().getSerializableExtra("order");
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.pay_result_success, order.getTradeName() == null ? "" : order.getTradeName(),
                format.format(Double.parseDouble(order.getMoeny()) / 100)));
        setContentView(text);
    }
}
