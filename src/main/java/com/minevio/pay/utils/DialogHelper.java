package com.minevio.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

/** The pay SDK's dialogs. */
public class DialogHelper {

    /** A question with a cancel and an ok button (not shown yet). */
    public static Dialog showDialog(String title, String msg, String cancel, String ok, Context context,
                                    DialogInterface.OnClickListener confirmListener,
                                    DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(cancel, cancelListener)
                .setPositiveButton(ok, confirmListener)
                .create();
    }

    /** Makes the dialog 85% of the screen's width. */
    public static void resize(Activity activity, Dialog dialog) {
        int width = activity.getResources().getDisplayMetrics().widthPixels * 85 / 100;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
