package com.minevio.pay.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.ccs.R;

/** The QR pay page's help pop-up; a click on its text goes to the listener, if any. */
public class MyPopupWindowUtils {
    private final Activity activity;
    private final View.OnClickListener listener;

    public MyPopupWindowUtils(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the help below the anchor; a touch outside closes it. */
    public PopupWindow showHelp(View anchor) {
        TextView text = new TextView(activity);
        text.setText(R.string.pay_help_info);
        text.setBackgroundColor(activity.getResources().getColor(R.color.pay_help_bg));
        text.setOnClickListener(listener);
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        return popup;
    }
}
