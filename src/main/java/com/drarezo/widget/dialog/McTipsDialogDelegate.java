/*
 * Keeps at most one McTipsDialog for its context and replaces it on each show call. showLoading
 * and showTips both go through show, which first dismisses the current dialog and cancels its
 * pending auto-dismiss, then builds a new dialog unless the activity is finishing. showTips then
 * posts autoDismiss on the main-thread handler, so an older timer cannot close a newer tip.
 */
package com.drarezo.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarezo.base.TipsDialogDelegate;

/**
 * Shows one {@link McTipsDialog} at a time for a screen: a loading dialog that stays until
 * dismissed, or a tip that closes itself after {@link #TIP_DURATION} ms.
 */
public class McTipsDialogDelegate implements TipsDialogDelegate {

    public static final long TIP_DURATION = 1500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the pending auto-dismiss.
     */
    private final Runnable autoDismiss = this::dismissDialog;
    private McTipsDialog dialog;

    public McTipsDialogDelegate(Context context) {
        this.context = context;
    }

    /**
     * The dialog shown now, or null.
     */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        show(McTipsDialog.ICON_TYPE_LOADING, message, cancelable);
    }

    @Override
    public void showTips(int type, String message) {
        show(type, message, true);
        // dialog is null when show skipped a finishing activity; a loading type passed here is not
        // timed and stays until dismissed.
        if (dialog != null && type != McTipsDialog.ICON_TYPE_LOADING) {
            handler.postDelayed(autoDismiss, TIP_DURATION);
        }
    }

    private void show(int type, String message, boolean cancelable) {
        dismissDialog();
        // No dialog is created for a finishing activity, and dialog stays null from the dismissal
        // above.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new McTipsDialog.Builder(context).setIconType(type).setTipWord(message)
                .setCancelable(cancelable).create();
        dialog.show();
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismissDialog() {
        handler.removeCallbacks(autoDismiss);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, for example cancelled by the user,
            // so isShowing and getDialog report no dialog.
            dialog = null;
        }
    }
}
