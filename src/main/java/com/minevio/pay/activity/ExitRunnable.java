package com.minevio.pay.activity;

/** Leaves the QR page: at once, or when its timeout notice closes. */
final class ExitRunnable implements Runnable {
    private final QrcodeActivity activity;

    ExitRunnable(QrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timeoutDialog != null && activity.timeoutDialog.isShowing()) {
            activity.timeoutDialog.setOnDismissListener(dialog -> activity.finish());
        } else {
            activity.finish();
        }
    }
}
