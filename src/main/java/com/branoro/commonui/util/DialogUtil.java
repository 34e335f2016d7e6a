/*
 * Builds the app's waiting dialog in one static factory.
 */
package com.branoro.commonui.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's waiting dialog: a spinner on a see-through window. The caller shows it.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * The returned dialog is not yet visible, whatever the method name says.
     */
    public static Dialog showDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The title feature is requested before setContentView because a window feature cannot be
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background leaves only the spinner visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
