package com.minevio.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pay SDK's notice: a title, a message and one button, which closes it (and tells the
 * listener, if any). The type names the SDK's kind of notice; every kind looks the same here.
 */
public class DialogInfoSdk extends Dialog {

    public DialogInfoSdk(Context context, String title, String msg, String btn, int type,
                         final DialogInterface.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        TextView msgView = new TextView(context);
        msgView.setText(msg);
        Button button = new Button(context);
        button.setText(btn);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        });
        content.addView(titleView);
        content.addView(msgView);
        content.addView(button);
        setContentView(content);
    }
}
